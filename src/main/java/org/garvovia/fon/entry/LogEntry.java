/*
 * Log lines sent to the script with appendLog, which add an escaped style and the date to the
 * inherited text; nothing in this class touches the database.
 */
package org.garvovia.fon.entry;

import android.os.Parcel;

public class LogEntry extends ScriptEntry {

    private String style;

    public LogEntry(long dateMillis, String userId, int status, String text, String styleClasses, String style, int rowId)   {
        super(dateMillis, userId, status, text, styleClasses);
        this.style = style;
        this.rowId = rowId;
    }

    @Override
    protected String getCommand()   {
        return "appendLog";
    }

    @Override
    public String getText() {
        // date is appended in its string form, after the style, as the last argument.
        return new StringBuilder().append(super.getText()).
        	append("','").
        	append(escapeJs(style)).append("','").
        	append(date).toString();
    }

    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// style is written after the superclass fields.
    	dest.writeString(this.style);
 	}
}
