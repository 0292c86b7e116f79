package org.garvovia.fon.contact;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;

import org.garvovia.fon.database.SafeQuery;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.StreamUtils;

/**
 * Phone numbers as user ids, and the names the phone's contacts give them.
 */
public class PhoneContacts {

    /**
     * The number without its formatting: spaces, dashes, dots, brackets, slashes and a leading
     * '+' are dropped. A user id comes back unchanged. Null stays null.
     */
    public static String cleanNumber(String number) {
        if (number == null) {
            return null;
        }
        String clean = number.replaceAll("[\\s\\-./()]", "");
        if (clean.startsWith("+")) {
            clean = clean.substring(1);
        }
        return clean;
    }

    /**
     * The number in international form, as digits without the '+': "+49 151 23456789" gives
     * "4915123456789". A number without its country code is read in the session's country.
     * @throws NumberFormatException when the number is not a valid phone number
     */
    public static String normalizeNumber(String number) {
        String e164 = PhoneNumberUtils.formatNumberToE164(number, UserSession.getCountryCode());
        if (e164 == null) {
            throw new NumberFormatException("Not a phone number: " + number);
        }
        return e164.substring(1);
    }

    /**
     * The name the phone's contacts give the number, or null when none has it or the contacts may
     * not be read (READ_CONTACTS).
     */
    public static String lookupName(String number) {
        Context context = AppInitializer.getAppContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String name = null;
        Cursor c = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            c = SafeQuery.query(context, context.getContentResolver(), uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (c != null && c.moveToFirst()) {
                name = c.getString(0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            StreamUtils.closeStream(c);
        }
        return name;
    }
}
