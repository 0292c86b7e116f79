/*
 * Holds one SQLiteOpenHelper for CHAT.DB in a static field and offers static helpers that insert,
 * update and delete rows, while each read goes through a new DAO created for that call. init must
 * run before any other static method, because every one of them reaches the database through
 * instance. Most rows carry the session user's USERID, and most DAO reads filter on it. Message
 * text is rewritten on the way in (newlines, backslashes, the ✓ mark), and MessageDao halves the
 * doubled backslashes again when it reads entry values.
 */
package org.garvovia.fon.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.EntryFactory.DeliveryStatus;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.model.Caption;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.NumberParser;

public class ChatDatabase extends SQLiteOpenHelper {

	/**
	 * Set once by init and read directly by the DAOs in this package.
	 */
	protected static ChatDatabase instance;

	/**
	 * Throws SQLException on failure, unlike insertRow, which returns -1.
	 */
	public static long insertOrThrow(ContentValues values, String table) {
		return instance.getWritableDatabase().insertOrThrow(table, null, values);
	}

	/**
	 * conflictAlgorithm is a SQLiteDatabase CONFLICT_* constant.
	 */
	public static long insertOrReplace(ContentValues values, String table, int conflictAlgorithm) {
		// Returns the new row id, or -1 when the insert fails.
		return instance.getWritableDatabase().insertWithOnConflict(table, null, values, conflictAlgorithm);
	}



	//Insert row GROUPCHAT
	public static long insertGroupChat(String groupChat, long time) {
		// TIME comes from the caller, and it is the value clearGroupChats matches against
		// MESSAGES.GROUP_CHAT.
		ContentValues values = new ContentValues();
		values.put("USERID", UserSession.getUserId());
		values.put("GROUP_CHAT", groupChat);
		values.put("TIME", time);
		return insertRow(values, "GROUPCHAT");
	}


	//Insert pending message and return its rowid
	public static long insertMessage(String contactId,String groupChat, String msg, String clazz, Long remoteTime) {
		ContentValues values = new ContentValues();
		values.put("USERID", UserSession.getUserId());
		values.put("CONTACT_ID", contactId);
		values.put( "GROUP_CHAT", groupChat);
		// TIME is the local clock at insert; REMOTETIME is written only when the caller has one,
		// and hasRemoteTime later searches for it.
		values.put("TIME", new Date().getTime());
		int status = DeliveryStatus.PENDING.getCode();
		if (remoteTime != null) {
			values.put("REMOTETIME", remoteTime);
		}
		values.put("STATUS", status);
		// Newlines become ✓ and backslashes are doubled, so a text x\y is stored as x\\y;
		// mapMessage halves the backslashes again before parsing ENTRYVALUE.
		values.put("ENTRYVALUE", msg.replace("\n", "\u2713").replace("\\", "\\\\"));
		values.put("CLASS", clazz);
		// insertOrThrow means a failed insert throws rather than returning -1 as a row id.
		long rowId = insertOrThrow(values, "MESSAGES");
		return rowId;
	}

	public static ScriptEntry getMessageById(long rowId) {
		return new MessageDao().getMessageById(rowId);
	}

	public static Profile getProfile(String number, int searchType) {
		return new ProfileDao().getProfile(number, searchType);
	}

	public static void clearGroupChats() {
		// Messages are deleted first because the subquery reads GROUPCHAT; clearing GROUPCHAT
		// first would leave nothing to match. Neither statement filters by USERID, so all accounts
		// are cleared.
		deleteWhere("MESSAGES", "GROUP_CHAT in ( select TIME from GROUPCHAT);");
		deleteAllRows("GROUPCHAT");
	}

	public static void deletePendingById(int rowid) {
		// The where text ends in a semicolon because deleteWhere appends it verbatim.
		deleteWhere("PENDING", " ROWID=" + rowid + ";");
	}

	public static void updateMessageContent(long rowId, String text, String clazz, String style) {
		ContentValues values = new ContentValues();
		// The ✓ newline mark becomes <br> and backslashes are doubled; clearing ENTRYVALUE while
		// MESSAGE is set makes mapMessage read the row back as a LogEntry.
		values.put("MESSAGE", text.replace("✓", "<br>").replace("\\", "\\\\"));
		values.put("CLASS", clazz);
		values.put("STYLE", style);
		values.put("ENTRYVALUE", "");
		updateRows(values, "MESSAGES", "ROWID ='" + rowId + "';");
	}

	public static void updateRows(ContentValues values, String table, String where) {
		updateRowsWithArgs(values, table, where, null);
	}

	/**
	 * args bind to the ? placeholders in where; updateRows passes null when the where clause has
	 * none.
	 */
	public static void updateRowsWithArgs(ContentValues values, String table, String where, String[] args) {
		instance.getWritableDatabase().update(table, values, where, args);
	}

	public static void init(Context context) {
		// Later calls keep the first helper and ignore their context.
		if (instance == null) {
			instance = new ChatDatabase(context);
		}
	}


	public static void updateMessageStatus(final Long rowId, DeliveryStatus status) {
		ContentValues values = new ContentValues();
		values.put("STATUS", status.getCode());
		updateRows(values, "MESSAGES", "ROWID ='" + rowId + "';");
	}

	public static void addPending(String contactId) {
		// Deleting first keeps one type-1 PENDING row per user and contact for rows added through
		// this method.
		deletePendingFor(contactId);
		ContentValues values = new ContentValues();
		values.put("USERID", UserSession.getUserId());
		values.put("CONTACT_ID", contactId);
		values.put("TYPE", 1);
		insertRow(values, "PENDING");
	}

	public static void updateDatasmsCheck(String contactId, Long time) {
		ContentValues values = new ContentValues();
		values.put("DATASMSCHECK", time);
		// Matches on CONTACT_ID alone, as updateIpAddress, updateTranslate and resetSmsOnly do, so
		// the row of every account holding this contact is updated.
		updateRowsWithArgs(values, "CONTACTS", " CONTACT_ID = ?", new String[] { contactId });
	}

	public static void updateIpAddress(String contactId, String address) {
		ContentValues values = new ContentValues();
		values.put("IPADDR", address);
		updateRowsWithArgs(values, "CONTACTS", " CONTACT_ID = ?", new String[] { contactId });
	}

	public static void saveMessage(String text, String className, String style, String rowId) {
		try {
			// A newline becomes a backslash followed by n, and updateMessageContent then doubles
			// that backslash. A null from toLongOrNull fails when unboxed to long, and that
			// exception is logged like any other.
			updateMessageContent(NumberParser.toLongOrNull(rowId),
					text.replace("\n", "\\n"), className, style);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public static void saveContacts(Collection<SmsContact> list) {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		for (SmsContact contact : list) {
			valueList.add(contactValues(contact));
		}
		// insertAll uses insertOrThrow with no transaction, so a pair that breaks the
		// UNIQUE(USERID, CONTACT_ID) rule throws and stops the loop, and rows inserted before it
		// stay.
		insertAll(valueList, "CONTACTS");
	}

	public static void insertAll(Collection<ContentValues> list, String table) {
		SQLiteDatabase db = instance.getWritableDatabase();
		for (ContentValues values : list) {
			db.insertOrThrow(table, null, values);
		}
	}

	public static void insertAllOrReplace(Collection<ContentValues> list, String table, int conflictAlgorithm) {
		SQLiteDatabase db = instance.getWritableDatabase();
		for (ContentValues values : list) {
			// With CONFLICT_REPLACE, a row with the same primary key replaces the stored one.
			db.insertWithOnConflict(table, null, values, conflictAlgorithm);
		}
	}

	public static void saveProfiles(List<Profile> profiles) {
		List<ContentValues> values = new ArrayList<ContentValues>();
		for (Profile profile : profiles) {
			values.add(profileValuesWithUser(profile));
		}
		insertAllOrReplace(values, "PROFILE", SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void saveContact(Contact contact) {
		// smsOnly is set before contactValues reads it, so the row gets ISSMSONLY 1, and the
		// passed Contact keeps that change.
		contact.setSmsOnly(true);
		insertRow(contactValues(contact), "CONTACTS");
	}

	public static void saveProfile(Profile profile) {
		insertOrReplace(profileValuesWithUser(profile), "PROFILE", SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static long insertRow(ContentValues values, String table) {
		// insert returns -1 on failure instead of throwing.
		return instance.getWritableDatabase().insert(table, null, values);
	}

	public static ContentValues contactValues(Contact item) {
		ContentValues values = new ContentValues();
		values.put("USERID", UserSession.getUserId());
		// The normalized number is the contact key, which mapContact reads back and
		// queryContactsByUser uses as the map key.
		values.put("CONTACT_ID", item.getNormalized());
		values.put("STATUS", item.getStatus());
		values.put("IPADDR", item.getIpAddress());
		// Stored as the text 1 or 0; mapContact treats only "1" as true.
		values.put("ISSMSONLY", item.isSmsOnly() ? "1" : "0");
		return values;
	}

	private static ContentValues profileValuesWithUser(Profile item) {
		ContentValues values = profileValues(item);
		// A PROFILE row's USERID is the profile's own normalized id, not the session user, and it
		// is the primary key that REPLACE matches on.
		values.put("USERID", item.getNormalized());
		return values;
	}

	public static void addAccount() {
		ContentValues values = new ContentValues();
		values.put("USERID", UserSession.getUserId());
		insertRow(values, "ACCOUNTS");
	}


	public static void deletePendingFor(String contactId) {
		// Values are bound as arguments, so neither id needs escaping here.
		instance.getWritableDatabase().delete("PENDING", "USERID=? AND CONTACT_ID=? AND TYPE=1",
				new String[] { UserSession.getUserId(), contactId });
	}

	public static void updateTranslate(String contactId, String translatedName) {
		ContentValues values = new ContentValues();
		values.put("TRANSLATE", translatedName);
		updateRowsWithArgs(values, "CONTACTS", " CONTACT_ID = ?", new String[] { contactId });
	}

	public static boolean hasRemoteTime(String contactId, long time) {
		// True when at least one stored message for this contact has exactly this REMOTETIME; see
		// countByRemoteTime for how the contact is matched.
		return new MessageDao().countByRemoteTime(contactId, time) > 0;
	}

	private static ContentValues profileValues(Profile profile) {
		ContentValues profileValues = new ContentValues();
		profileValues.put("FIRSTNAME", profile.getFirstName());
		profileValues.put("BIRTH_DATE_YEAR", profile.getBirthDateYear());
		profileValues.put("COUNTRY", profile.getCountry());
		profileValues.put("GENDER", profile.getGender());
		profileValues.put("LASTNAME", profile.getLastName());
		profileValues.put("LASTONLINE", profile.getLastOnline());
		profileValues.put("EMAIL", profile.getNumber());
		profileValues.put("PHONENUMBER", profile.getRawNumber());
		// CACHETIME is always the save time; the profile's own cacheTime is never written.
		profileValues.put("CACHETIME", new Date().getTime());
		return profileValues;
	}

	public static List<ScriptEntry> getMessagesBefore(String contactId, long minRowId) {
		return new MessageDao().getMessagesBefore(contactId, minRowId);
	}

	public static void clearContacts() {
		deleteAllRows("CONTACTS");
	}

	public static void resetSmsOnly(String contactId) {
		ContentValues values = new ContentValues();
		values.put("ISSMSONLY", "0");
		updateRowsWithArgs(values, "CONTACTS", " CONTACT_ID = ?", new String[] { contactId });
	}

	public static void deleteWhere(String table, String where) {
		// where is appended as raw SQL, so any values in it must already be escaped by the caller.
		execSql("delete from " + table + " WHERE " + where);
	}

	public static Hashtable<String, SmsContact> getContacts() {
		return new ContactDao().queryContacts(UserSession.getUserId());
	}

	public static void deleteGroupMessages(String groupChat) {
		instance.getWritableDatabase().delete("MESSAGES", "USERID=? AND GROUP_CHAT=?",
				new String[] { UserSession.getUserId(), groupChat });
	}

	public static List<Playlist> getGroupChats() {
		return new GroupChatDao().getGroupChats();
	}

	public static void deleteMessage(String rowId) {
		instance.getWritableDatabase().delete("MESSAGES", "USERID=? AND ROWID=?",
				new String[] { UserSession.getUserId(), rowId });
	}

	private ChatDatabase(Context context) {
		// Version 2; opening a version-1 file runs onUpgrade.
		super(context, "CHAT.DB", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// PROFILE is keyed by USERID alone, which is what lets saveProfile and saveProfiles
		// replace rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS PROFILE ( USERID VARCHAR(40) NOT NULL PRIMARY KEY," +
				"EMAIL VARCHAR(250),PHONENUMBER VARCHAR(40),BIRTH_DATE_YEAR INT, COUNTRY VARCHAR(40), " +
				"LASTONLINE BIGINT,FIRSTNAME VARCHAR(40),GENDER CHARACTER(1),IP_ADDRESS INT, LASTNAME VARCHAR(40)," +
				"CACHETIME INT);");

		// UNIQUE(USERID, CONTACT_ID) allows one row per contact for each account.
		db.execSQL("CREATE TABLE IF NOT EXISTS CONTACTS ( USERID VARCHAR(100) NOT NULL, " +
				"CONTACT_ID VARCHAR(100) NOT NULL, STATUS CHARACTER(1), " +
				"IPADDR VARCHAR(40), TRANSLATE VARCHAR(40), DATASMSCHECK BIGINT, ISSMSONLY CHARACTER(1), PORT INT, " +
				"FOREIGN KEY(USERID) REFERENCES ACCOUNTS(USERID), UNIQUE(USERID, CONTACT_ID));");

		db.execSQL("CREATE TABLE IF NOT EXISTS ACCOUNTS ( USERID VARCHAR(40) NOT NULL PRIMARY KEY);");

		// MESSAGES declares no key; the code addresses its rows through SQLite's implicit ROWID.
		db.execSQL("CREATE TABLE IF NOT EXISTS MESSAGES ( USERID VARCHAR(40) NOT NULL, CONTACT_ID VARCHAR(40) NOT NULL, GROUP_CHAT VARCHAR(40) NOT NULL, MESSAGE VARCHAR(1000) , CLASS VARCHAR(255) , TYPE INT, " +
				"STYLE VARCHAR(255), TIME BIGINT NOT NULL, REMOTETIME BIGINT, STATUS INT NOT NULL, ENTRYNAME VARCHAR(40)," +
				"ENTRYVALUE VARCHAR(3000));");

		db.execSQL("CREATE TABLE IF NOT EXISTS PENDING ( USERID VARCHAR(40) NOT NULL, CONTACT_ID VARCHAR(40) NOT NULL, MESSAGE VARCHAR(605), TYPE INT );");

		db.execSQL("CREATE TABLE IF NOT EXISTS GROUPCHAT ( GROUP_CHAT VARCHAR(40) NOT NULL, USERID VARCHAR(40) NOT NULL, TIME BIGINT NOT NULL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled; a fresh database already gets TRANSLATE from
		// onCreate.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE CONTACTS ADD Column TRANSLATE VARCHAR(40) ");
		}
	}

	public static void execSql(String query) {
		instance.getWritableDatabase().execSQL(query);
	}

	/**
	 * A new MessageDao per call means the contactId field it uses for mapping starts out null each
	 * time.
	 */
	public static List<ScriptEntry> getMessages(String contactId) {
		return new MessageDao().getMessages(contactId);
	}

	public static List<Caption> getPending(String contactId) {
		return new PendingDao().getPending(contactId);
	}

	public static void deleteAllRows(String table) {
		execSql("delete from " + table);
	}

	/**
	 * Returns null until init has run.
	 */
	public static ChatDatabase getInstance() {
		return instance;
	}
}
