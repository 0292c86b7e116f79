package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

/**
 * Entry that is written to the local database as a string. Constructors that call store() do so
 * before subclass fields are assigned. Subclasses that need their own fields in that string use a
 * non-storing constructor and call store() themselves.
 */
public abstract class PersistentEntry extends ScriptEntry {

    protected Long rowId;

    public PersistentEntry(String text, String st, int i, String lang, boolean sent, String code, Long rowId, Date date) {
        super(date, text, st, i, lang, sent, code);
        this.rowId = rowId;
    }

    protected PersistentEntry(String text, String st, int i, String lang, boolean sent, String encodingKey, String langCode, Integer lettersTable, String script, String status, String proverb, Long rowId, Date date) {
        super(date, text, st, i, lang, sent, encodingKey, langCode, lettersTable, script, status, proverb);
        this.rowId = rowId;
    }

    public PersistentEntry(String text, String st, int i, String lang, boolean sent, Date date) {
        super(date, text, st, i, lang, sent);
    }
    
    /**
     * Used when rebuilding from the database: nothing is stored, and rowId stays null.
     */
    public PersistentEntry(Date date, String label, String source, int level, String status, long time) {
        super(date, label, source, level, status, null);
        this.time = time;
    }

    public PersistentEntry(Date date, String label, String source, int level, String status, long time, String groupId) {
        super(label, date, source, level, status, groupId);
        this.time = time;
    }

    public PersistentEntry(Date date, String label, String source, int level, String status, long time, boolean sent) {
        super(date, label, source, level, status, sent);
        this.time = time;
    }

    public PersistentEntry(Date date, String label, String source, int level, String status, String encodingKey, String langCode, Integer lettersTable, String script, String faces, long time) {
        super(date, label, source, level, status, null, encodingKey, langCode, lettersTable, script, faces);
        this.time = time;
    }
    
    /**
     * Stores immediately, with only the fields known to this class.
     */
    public PersistentEntry(Date date, String label, String source, int level, String status, boolean sent, String groupId, Long rowId) {
        super(date, label, source, level, status, sent, groupId);
        this.rowId = rowId;
        store();
    }
    
    public PersistentEntry(Date date, String label, String source, int level, String status, boolean sent, String groupId, String encodingKey, Integer langCode, String lettersTable, String script, Long rowId) {
        super(date, label, source, level, status, sent, groupId, encodingKey, langCode, lettersTable, script);
        this.rowId = rowId;
        store();
    }
    
    protected PersistentEntry(Date date, String label, String source, int level, String status, boolean sent, String groupId, String encodingKey, Integer langCode, String lettersTable, String script, String faces, Long rowId) {
        super(date, label, source, level, status, sent, groupId, encodingKey, langCode, lettersTable, script, faces);
        this.rowId = rowId;
        store();
    }
    
    /**
     * Rebuilds an entry from the string written by toDbString()
     */
    public static PersistentEntry fromDbString(String args, long mSecs, String label, String source, int level, long time) {
        if(StringUtils.isBlank(args)) {
            return null;
        }
        Date date = new Date(mSecs); 
        // Fields are split on the group separator: 0 type, 1 text, 2 script, 3 status, 4 code, 5
        // proverb, 6 faces, 7 a subclass field, 8 a second subclass field for types 21 and 26.
        String[] split = args.split("\u001d", -1);
        Integer entryType = NumberParser.toIntegerOrNull(split[0]);
        // A non-numeric type field yields null and no entry.
        if(entryType == null) {
            return null;
        }
        String text = split[1];
        String script = split[2];
        String proverb = split[5];
        String faces = null;
        // A blank faces field is kept as null, not as an empty string.
        if(StringUtils.isNotBlank(split[6])) faces = split[6];
        PersistentEntry ret = null;
        switch(entryType) {
        case 1: {
            String status = split[3];
            Integer code = NumberParser.toIntegerOrNull(split[4]);
            ret = new EntryRequest(date, label, source, level, text, script, status, code, faces, proverb, time);
            break;
        }
        case 2:
            ret = new ImageEntry(date, label, source, level, text, time, script);
            break;
        case 18: {
            String filePath = split[7];
            ret = new ImageFileEntry(date, label, source, level, text, time, filePath, script);
            break;
        }
        case 19: {
            String filePath = split[7];
            ret = new AddAudioFileEntry(date, label, source, level, text, time, filePath, script);
            break;
        }
        case 20:
            ret = new AddAudioFXEntry(date, label, source, level, text, time, script);
            break;
        case 21: {
            Integer voiceId = NumberParser.toIntegerOrNull(split[7]);
            ret = new SpeechEntry(date, label, source, level, text, time, script, voiceId.intValue(), NumberParser.toIntegerOrNull(split[8]));
            break;
        }
        case 23:
            ret = new TextAudioEntry(date, label, source, level, text, time, script);
            break;
        case 24:
            ret = new AddAnimEntry(date, label, source, level, text, time, script);
            break;
        case 25: {
            String eKey = split[7];
            ret = new AddAudiBloEntry(date, label, source, level, text, time, script, eKey);
            break;
        }
        case 26: {
            String status = split[3];
            Integer code = NumberParser.toIntegerOrNull(split[4]);
            String encodingKey2 = split[7];
            String inProverb = split[8];
            ret = new SceneRequest(encodingKey2, inProverb, date, label, level, text, script, status, code, faces, proverb, time);
            break;
        }
        // Unknown types return null.
        default:
            break;
        }
        return ret;
    }

    protected abstract int getEntryType();

    /**
     * Stores the entry in the local database
     */
    protected void store() {
			try {
				// A blank database string is logged and nothing is written. The early return also
				// skips the group and contact updates.
				if(StringUtils.isBlank(toDbString())) {
					throw new Exception(text + " toDBString() empty " + toDbString());
				}
				// time takes the value returned by the insert. elementId is passed for both of the
				// first two parameters.
				time = ChatDatabase.insertMessage(elementId, elementId, toDbString(), script.toString(), rowId);
			}catch(Exception e) {
				ErrorLogger.log(e);
				return;
			}
			// The activity time is the current clock, not the entry's own date.
			long now = new Date().getTime();
    			
			// Each follow-up step is caught on its own, so a failing group insert still lets the
			// contact update run.
			try {
				ChatDatabase.insertGroupChat(elementId, now);
			}catch(Exception t) {
				ErrorLogger.log(t);
			}
			try {
				// A lookup that returns null throws here; the exception is caught and logged like
				// any other.
				ContactRegistry.findContact(elementId).setLastActivity(now);
			}catch(Exception t) {
				ErrorLogger.log(t);
			}
    	}

    /**
     * Seven fields, each followed by the separator. With the separator shown as |, type 2, text a,
     * script b, status c, code 7, proverb p and faces f give "2|a|b|c|7|p|f|". The trailing
     * separator lets subclasses append field 7.
     */
    public String toDbString() {
        StringBuilder ret = new StringBuilder().append(getEntryType()).append("\u001d").append(StringUtils.nullToEmpty((Object) text)).
        append("\u001d").append(script.toString()).append("\u001d").append(StringUtils.nullToEmpty((Object) group)).
        append("\u001d").append(StringUtils.nullToEmpty(code)).append("\u001d").append(StringUtils.nullToEmpty(extraInfo)).
        append("\u001d").append(StringUtils.nullToEmpty(extraData)).append("\u001d");
        return ret.toString();
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// rowId is written after the superclass fields, so the reading side must follow the same
    	// order.
    	dest.writeValue(this.rowId);
 	}
}
