package org.garvovia.fon.entry;

import android.os.Parcel;

/**
 * Log line shown in the view. It is not a PersistentEntry, so it has no database string or row id.
 */
public class LogEntry extends ScriptEntry {

    private String logText;

    public LogEntry(long time, String label, int level, String text, String lang, String logText, int sent)   {
        super(time, label, level, text, lang);
        this.logText = logText;
        this.time = sent;
    }

    @Override
    protected String getCommand()   {
        return "appendLog";
    }

    @Override
    public String getText() {
        // Fields are joined with "','", with date last.
        return new StringBuilder().append(super.getText()).
        	append("','").
        	append(escapeJs(logText)).append("','").
        	append(date).toString();
    }

    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// logText is written after the superclass fields.
    	dest.writeString(this.logText);
 	}
}
