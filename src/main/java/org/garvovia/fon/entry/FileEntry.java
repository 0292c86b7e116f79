package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.TypedMessage;

/**
 * Entry backed by a file path. The path is appended to the database string as field 7.
 */
public abstract class FileEntry extends PersistentEntry {

    private String filePath;


    private String softKey;
    
    /**
     * Rebuild constructor: nothing is stored; softKey follows the script's remote tag.
     */
    public FileEntry(Date date, String label, String source, int level, String text, long time, String filePath, String script) {
        super(date, label, source, level, text, time, script);
        this.filePath = filePath;
        softKey = script.startsWith(EntryFactory.FontStyle.remote.toString()) ? "File recieved" : "File sent";
    }

    /**
     * Stores only after filePath is set, so the stored string already contains the path.
     */
    public FileEntry(Date date, String label, String source, int level, String text, Boolean sent, String chatFile) {
        super(label, source, level, text, sent.booleanValue(), date);
        this.filePath = chatFile;
        if(sent) {
            softKey = "File recieved";
        }else {
            softKey = "File sent";
        }
        store();
    }



    
    @Override
    protected String getCommand()   {
        return "addFileEntry";
    }

    
    @Override
    public String getText() {
        // The three values are joined with "','".
        return "file://" + super.getText() + "','" + escapeJs(filePath) + "','" + softKey;       
    }


    @Override
    public Message getMessage() {
    	return new TypedMessage(getEntryType(), filePath, getDate().getTime());
    }

    
    @Override
    public String toDbString() {
        // The path lands at index 7, where fromDbString cases 18 and 19 read it.
        StringBuilder ret = new StringBuilder(super.toDbString());
        ret.append(filePath);
        return ret.toString();
    }

    public String getFilePath() {
        return filePath;
    }


    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeString(this.filePath);
    	dest.writeString(this.softKey);
 	}
}
