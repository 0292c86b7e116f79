package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.util.NumberParser;

public class SpeechEntry extends PersistentEntry {

    private Integer lineIndex;

    private Integer speed;

    private final int quoteTypeId;


    /**
     * Rebuild constructor: nothing is stored, and lineIndex stays null.
     */
    public SpeechEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses, int quoteTypeId, Integer speed)   {
        super(date, userId, chatId, status, text, rowId, styleClasses);
        this.quoteTypeId = quoteTypeId;
        this.speed = speed;
    }

    /**
     * store() runs after quoteTypeId and speed are set, so the stored string ends with them at fields
     * 7 and 8. lineIndex is parsed from the text and is null when the text is not numeric.
     */
    public SpeechEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long remoteTime, int quoteTypeId, int speed)   {
        super(userId, chatId, status, text, remote, null, remoteTime, date);
        this.quoteTypeId = quoteTypeId;
        this.speed = speed;
        this.lineIndex = NumberParser.toIntegerOrNull(text);
        store();
    }

    @Override
    protected String getCommand()   {
        return "addSpeechEntry";
    }

    @Override
    public String getText() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(super.getText());
    	sb.append("','");
    	sb.append(this.quoteTypeId); 
    	sb.append("','");
    	// A null speed is appended as "null".
    	sb.append(this.speed);    	
    	return sb.toString();
    }

    @Override
    protected int getEntryType() {
        return 21;
    }

    @Override
    public String toDbString() {
        // quoteTypeId at index 7 and speed at 8 are what fromDbString case 21 parses back.
        return (new StringBuilder(super.toDbString())).append(quoteTypeId).append("\u001d").append(speed). toString();
    }

    public Integer getQuoteTypeId() {
        return Integer.valueOf(quoteTypeId);
    }

    public Integer getSpeed() {
        return speed;
    }

    public Integer getLineIndex() {
        return lineIndex;
    }

    


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// Written in the order lineIndex, speed, quoteTypeId, after the superclass fields.
    	dest.writeValue(this.lineIndex);
    	dest.writeValue(this.speed);
    	dest.writeInt(this.quoteTypeId);
 	}

}
