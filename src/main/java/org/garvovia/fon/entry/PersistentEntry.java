/*
 * Entries that persist in the chat database and can be rebuilt from it. Three constructors call
 * store(): those led by the date that take a remote flag, style classes and a remote time. The
 * others, including every one that takes a row id, store nothing and leave that to subclasses such
 * as FileEntry. store inserts toDbString(), takes the returned row id, then stamps the group chat
 * and the contact's last activity. fromDbString splits the stored fields and picks the subclass by
 * the leading type code, which each subclass supplies through getEntryType.
 */
package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

public abstract class PersistentEntry extends ScriptEntry {

    /**
     * Null unless a constructor sets it, and passed to the insert as it stands.
     */
    protected Long remoteTime;

    /**
     * Does not store; subclasses that use it call store() once their own fields are set.
     */
    public PersistentEntry(String userId, String chatId, int status, String text, boolean remote, String styleClasses, Long remoteTime, Date date) {
        super(date, userId, chatId, status, text, remote, styleClasses);
        this.remoteTime = remoteTime;
    }

    protected PersistentEntry(String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime, Date date) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action);
        this.remoteTime = remoteTime;
    }

    /**
     * Does not store and leaves remoteTime null.
     */
    public PersistentEntry(String userId, String chatId, int status, String text, boolean remote, Date date) {
        super(date, userId, chatId, status, text, remote);
    }
    
    /**
     * Used when rebuilding from the database: nothing is stored, and remoteTime stays null.
     */
    public PersistentEntry(Date date, String userId, String chatId, int status, String text, long rowId) {
        super(date, userId, chatId, status, text, null);
        // rowId links the object to an existing row, so store() is not called.
        this.rowId = rowId;
    }

    public PersistentEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses) {
        // This superclass constructor takes userId before date.
        super(userId, date, chatId, status, text, styleClasses);
        this.rowId = rowId;
    }

    public PersistentEntry(Date date, String userId, String chatId, int status, String text, long rowId, boolean remote) {
        super(date, userId, chatId, status, text, remote);
        this.rowId = rowId;
    }

    /**
     * Keeps the styling fields for a rebuilt row, with null passed in the remote position.
     */
    public PersistentEntry(Date date, String userId, String chatId, int status, String text, String styleClasses, String color, Integer color2, String sound, String extraInfo, long rowId) {
        super(date, userId, chatId, status, text, null, styleClasses, color, color2, sound, extraInfo);
        this.rowId = rowId;
    }
    
    public PersistentEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses);
        this.remoteTime = remoteTime;
        // store() runs inside the constructor, so a subclass's own fields are not yet set when
        // toDbString is called from here.
        store();
    }
    
    public PersistentEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo);
        this.remoteTime = remoteTime;
        store();
    }
    
    protected PersistentEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action);
        this.remoteTime = remoteTime;
        store();
    }
    
    /**
     * Rebuilds an entry from the string written by toDbString()
     */
    public static PersistentEntry fromDbString(String dbString, long dateMillis, String userId, String chatId, int status, long rowId) {
        // Blank input yields null, as does any type code the switch does not list.
        if(StringUtils.isBlank(dbString)) {
            return null;
        }
        Date date = new Date(dateMillis); 
        // Fields are split on the group separator: 0 type, 1 text, 2 style classes, 3 color, 4
        // color2, 5 extra info, 6 sound, 7 a subclass field, 8 a second subclass field for types
        // 21 and 26.
        String[] split = dbString.split("\u001d", -1);
        // Field 0 must parse as an integer; otherwise nothing is built.
        Integer entryType = NumberParser.toIntegerOrNull(split[0]);
        if(entryType == null) {
            return null;
        }
        String text = split[1];
        String styleClasses = split[2];
        String extraInfo = split[5];
        String sound = null;
        // A blank sound field is kept as null, not as an empty string.
        if(StringUtils.isNotBlank(split[6])) sound = split[6];
        PersistentEntry ret = null;
        switch(entryType) {
        case 1: {
            String color = split[3];
            Integer color2 = NumberParser.toIntegerOrNull(split[4]);
            // Only types 1 and 26 read back color and color2.
            ret = new EntryRequest(date, userId, chatId, status, text, styleClasses, color, color2, sound, extraInfo, rowId);
            break;
        }
        case 2:
            ret = new ImageEntry(date, userId, chatId, status, text, rowId, styleClasses);
            break;
        case 18: {
            // Field 7 holds the path that FileEntry.toDbString appended.
            String filePath = split[7];
            ret = new ImageFileEntry(date, userId, chatId, status, text, rowId, filePath, styleClasses);
            break;
        }
        case 19: {
            String filePath = split[7];
            ret = new AddAudioFileEntry(date, userId, chatId, status, text, rowId, filePath, styleClasses);
            break;
        }
        case 20:
            // Types 20, 23 and 24 are rebuilt from the common fields only.
            ret = new AddAudioFXEntry(date, userId, chatId, status, text, rowId, styleClasses);
            break;
        case 21: {
            Integer quoteTypeId = NumberParser.toIntegerOrNull(split[7]);
            ret = new SpeechEntry(date, userId, chatId, status, text, rowId, styleClasses, quoteTypeId.intValue(), NumberParser.toIntegerOrNull(split[8]));
            break;
        }
        case 23:
            ret = new TextAudioEntry(date, userId, chatId, status, text, rowId, styleClasses);
            break;
        case 24:
            ret = new AddAnimEntry(date, userId, chatId, status, text, rowId, styleClasses);
            break;
        case 25: {
            String ids = split[7];
            ret = new AddAudiBloEntry(date, userId, chatId, status, text, rowId, styleClasses, ids);
            break;
        }
        case 26: {
            String color = split[3];
            Integer color2 = NumberParser.toIntegerOrNull(split[4]);
            String sceneName = split[7];
            String sceneBody = split[8];
            // SceneRequest is given no chatId.
            ret = new SceneRequest(sceneName, sceneBody, date, userId, status, text, styleClasses, color, color2, sound, extraInfo, rowId);
            break;
        }
        default:
            break;
        }
        return ret;
    }

    /**
     * toDbString writes this code first and fromDbString switches on it, so each subclass's code
     * must match its case there.
     */
    protected abstract int getEntryType();

    /**
     * Stores the entry in the local database
     */
    protected void store() {
			try {
				// toDbString is evaluated up to three times in this block; a blank result is
				// logged as an exception and nothing is inserted.
				if(StringUtils.isBlank(toDbString())) {
					throw new Exception(text + " toDBString() empty " + toDbString());
				}
				// rowId takes the value returned by the insert. userId is passed for both of the
				// first two parameters.
				rowId = ChatDatabase.insertMessage(userId, userId, toDbString(), styleClasses.toString(), remoteTime);
			}catch(Exception e) {
				ErrorLogger.log(e);
				// Returning here skips the group chat and contact updates when the insert fails.
				return;
			}
			// Both updates below share one timestamp, so they agree.
			long now = new Date().getTime();
    			
			// Each follow-up step is caught on its own, so a failure in one still lets the other
			// run.
			try {
				ChatDatabase.insertGroupChat(userId, now);
			}catch(Exception t) {
				ErrorLogger.log(t);
			}
			try {
				ContactRegistry.findContact(userId).setLastActivity(now);
			}catch(Exception t) {
				ErrorLogger.log(t);
			}
    	}

    /**
     * Seven fields, each followed by the separator. With the separator shown as |, type 2, text a,
     * style classes b, color c, color2 7, extra info p and sound f give "2|a|b|c|7|p|f|". The
     * trailing separator lets subclasses append field 7.
     */
    public String toDbString() {
        // nullToEmpty is applied to every field except the type and the style classes.
        StringBuilder ret = new StringBuilder().append(getEntryType()).append("\u001d").append(StringUtils.nullToEmpty((Object) text)).
        append("\u001d").append(styleClasses.toString()).append("\u001d").append(StringUtils.nullToEmpty((Object) color)).
        append("\u001d").append(StringUtils.nullToEmpty(color2)).append("\u001d").append(StringUtils.nullToEmpty(extraInfo)).
        append("\u001d").append(StringUtils.nullToEmpty(sound)).append("\u001d");
        return ret.toString();
    }

    public Long getRemoteTime() {
        return remoteTime;
    }

    public void setRemoteTime(Long remoteTime) {
        this.remoteTime = remoteTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// remoteTime is written after the superclass fields, so the reading side must follow the same
    	// order.
    	dest.writeValue(this.remoteTime);
 	}
}
