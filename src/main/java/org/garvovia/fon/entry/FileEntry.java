/*
 * Base for entries that point at a file. The script text carries a file URI, the escaped path and
 * a sent or received label, and the stored string appends the path as field 7. One constructor
 * rebuilds an entry from stored fields; the other builds a new entry and stores it.
 */
package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.TypedMessage;

public abstract class FileEntry extends PersistentEntry {

    /**
     * Subclasses may pass a URI string here rather than a plain path.
     */
    private String filePath;


    private String label;
    
    /**
     * Rebuild constructor: nothing is stored; label follows the style classes' remote tag.
     */
    public FileEntry(Date date, String userId, String chatId, int status, String text, long rowId, String filePath, String styleClasses) {
        super(date, userId, chatId, status, text, rowId, styleClasses);
        this.filePath = filePath;
        // A style string that begins with remote, the FontStyle constant's name, gives the
        // received label.
        label = styleClasses.startsWith(EntryFactory.FontStyle.remote.toString()) ? "File recieved" : "File sent";
    }

    /**
     * Stores only after filePath is set, so the stored string already contains the path.
     */
    public FileEntry(Date date, String userId, String chatId, int status, String text, Boolean remote, String filePath) {
        // This superclass constructor does not store, so the later store() is the only insert.
        super(userId, chatId, status, text, remote.booleanValue(), date);
        this.filePath = filePath;
        if(remote) {
            label = "File recieved";
        }else {
            label = "File sent";
        }
        store();
    }



    
    @Override
    protected String getCommand()   {
        return "addFileEntry";
    }

    
    @Override
    public String getText() {
        return "file://" + super.getText() + "','" + escapeJs(filePath) + "','" + label;       
    }


    @Override
    public Message getMessage() {
    	return new TypedMessage(getEntryType(), filePath, getDate().getTime());
    }

    
    @Override
    public String toDbString() {
        StringBuilder ret = new StringBuilder(super.toDbString());
        // The path lands as field 7, which fromDbString reads back for types 18 and 19.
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
    	dest.writeString(this.label);
 	}
}
