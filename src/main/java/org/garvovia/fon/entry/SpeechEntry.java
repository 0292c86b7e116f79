package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.util.NumberParser;

public class SpeechEntry extends PersistentEntry {

    private Integer languageCode;

    private Integer speed;

    private final int voiceId;


    /**
     * Rebuild constructor: nothing is stored, and languageCode stays null.
     */
    public SpeechEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses, int voiceId, Integer speed)   {
        super(date, userId, chatId, status, text, rowId, styleClasses);
        this.voiceId = voiceId;
        this.speed = speed;
    }

    /**
     * store() runs after voiceId and speed are set, so the stored string ends with them at fields
     * 7 and 8. languageCode is parsed from the text and is null when the text is not numeric.
     */
    public SpeechEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long remoteTime, int voiceId, int speed)   {
        super(userId, chatId, status, text, remote, null, remoteTime, date);
        this.voiceId = voiceId;
        this.speed = speed;
        this.languageCode = NumberParser.toIntegerOrNull(text);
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
    	sb.append(this.voiceId); 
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
        // voiceId at index 7 and speed at 8 are what fromDbString case 21 parses back.
        return (new StringBuilder(super.toDbString())).append(voiceId).append("\u001d").append(speed). toString();
    }

    public Integer getVoiceId() {
        return Integer.valueOf(voiceId);
    }

    public Integer getSpeed() {
        return speed;
    }

    public Integer getLanguageCode() {
        return languageCode;
    }

    


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// Written in the order languageCode, speed, voiceId, after the superclass fields.
    	dest.writeValue(this.languageCode);
    	dest.writeValue(this.speed);
    	dest.writeInt(this.voiceId);
 	}

}
