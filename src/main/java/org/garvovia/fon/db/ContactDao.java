/*
 * Loads the session user's CONTACTS rows into SmsContact objects keyed by normalized contact id.
 * queryContactsByUser repeats BaseDao's cursor loop so that it can fill a Hashtable instead of a
 * list, while mapRow lets the base helpers map single rows with the same code.
 */
package org.garvovia.fon.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.RequestStatus;
import org.garvovia.fon.util.StreamUtils;

public class ContactDao extends BaseDao<Object> {

	List<SmsContact> contacts = new ArrayList();

	protected Hashtable<String, SmsContact> queryContacts(String userId) {
		// The user id is escaped as an SQL literal; this column order fixes the indexes mapContact
		// reads.
		return queryContactsByUser("SELECT CONTACT_ID,STATUS,IPADDR,DATASMSCHECK,ISSMSONLY,TRANSLATE FROM CONTACTS WHERE USERID = " + DatabaseUtils.sqlEscapeString(userId) + ";");
	}

	protected SmsContact mapContact(Cursor c) {
		final SmsContact item = new SmsContact();
		item.setNormalized(c.getString(0));
		item.setStatus(RequestStatus.fromCode(c.getInt(1)));
		item.setIpAddress(c.getString(2));
		Long dataSmsCheck = c.getLong(3);
		// A negative or future DATASMSCHECK is reset to 0: both -5 and a time one hour ahead
		// become 0.
		if (dataSmsCheck != null && (dataSmsCheck < 0 || dataSmsCheck > new Date().getTime())) {
			dataSmsCheck = 0L;
		}
		if (dataSmsCheck != null && dataSmsCheck < 0) {
		}
		item.setSmsOnly("1".equals(c.getString(4)));
		item.setDataSmsCheck(dataSmsCheck);
		String langCode = c.getString(5);
		// A NULL TRANSLATE leaves the contact's language code as it was.
		if (langCode != null) {
			item.setLangCode(langCode);
		}
		return item;
	}

	@Override
	protected Object mapRow(Cursor c) {
		return mapContact(c);
	}

	protected Hashtable<String, SmsContact> queryContactsByUser(String sql) {
		Cursor c = null;
		Hashtable<String, SmsContact> contacts = new Hashtable<String, SmsContact>();
		SQLiteDatabase db = ChatDatabase.instance.getWritableDatabase();
		try {
			try {
				c = db.rawQuery(sql, null);
				if (c != null) {
					while (c.moveToNext()) {
						try {
							SmsContact item = mapContact(c);
							// A later row with the same normalized id replaces the earlier one; a
							// null id makes Hashtable.put throw, and that row is logged and
							// skipped.
							contacts.put(item.getNormalized(), item);
						} catch (Exception ex) {
							ErrorLogger.log(ex);
							ErrorLogger.log(new Exception(sql));
						}
					}
				}
			} finally {
				StreamUtils.closeStream(c);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return contacts;
	}

}
