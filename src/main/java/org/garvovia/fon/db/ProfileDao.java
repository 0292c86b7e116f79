/*
 * Finds one PROFILE row by USERID, PHONENUMBER or EMAIL and maps it to a Profile through
 * querySingle. The value is escaped as an SQL literal, and the session user is not part of the
 * filter.
 */
package org.garvovia.fon.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import org.garvovia.fon.contact.Profile;

public class ProfileDao extends BaseDao {

    /**
     * Positions follow buildProfileQuery. LASTONLINE goes to setLastOnline, EMAIL to setNumber,
     * PHONENUMBER to setRawNumber and CACHETIME to setCacheTime. This mirrors how profileValues
     * writes these columns.
     */
    protected Profile mapProfile(Cursor c) {
        Profile profile = new Profile();
        profile.setNormalized(c.getString(0));
        // getInt and getLong return primitives, so birthDateYear and cacheTime are never set to
        // null here, even though a new Profile starts with both null.
        profile.setBirthDateYear(c.getInt(1));
        profile.setCountry(c.getString(2));
        profile.setLastOnline(c.getLong(3));
        profile.setGender(c.getString(4));
        profile.setFirstName(c.getString(5));
        profile.setLastName(c.getString(6));
        profile.setNumber(c.getString(7));
        profile.setRawNumber(c.getString(8));
        profile.setCacheTime(c.getLong(9));
        return profile;
    }

    protected Profile getProfile(String number, int searchType) {
        // Gives null when no row matches or when the query or mapping fails.
        return (Profile) querySingle(buildProfileQuery(number, searchType));
    }

    @Override
    protected Object mapRow(Cursor c) {
        return mapProfile(c);
    }

    protected String buildProfileQuery(String number, int searchType) {
        String findSpec = null;
        // searchType 0 searches USERID, 1 PHONENUMBER and 2 EMAIL. With any other value findSpec
        // stays null, and the text null is written where the column name should be.
        switch (searchType) {
            case 0:
                findSpec = "USERID";
                break;
            case 1:
                findSpec = "PHONENUMBER";
                break;
            case 2:
                findSpec = "EMAIL";
                break;
        }
        return "SELECT USERID,BIRTH_DATE_YEAR,COUNTRY,LASTONLINE,GENDER,FIRSTNAME,LASTNAME,EMAIL,PHONENUMBER,CACHETIME FROM PROFILE WHERE " + findSpec + " = " + DatabaseUtils.sqlEscapeString(number) + ";";
    }

}
