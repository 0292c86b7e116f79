/*
 * Entries that speak their text when finished, if speech is enabled, and append a duration to the
 * script text. They are stored as type 23. toDbString is not overridden here, so the duration is
 * not stored and a rebuilt entry has none.
 */
package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.Preferences;

public class TextAudioEntry extends PersistentEntry {

    private Integer duration;

    public TextAudioEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses)   {
        super(date, userId, chatId, status, text, rowId, styleClasses);
    }

    public TextAudioEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long remoteTime, int duration)   {
        super(userId, chatId, status, text, remote, null, remoteTime, date);
        this.duration = Integer.valueOf(duration);
        store();
    }

    @Override
    protected String getCommand()   {
        return "addTextAudioEntry";
    }

    @Override
    public void finish() {
    	// The preference value is cast to Boolean, and this override does not call the inherited
    	// finish.
    	if((Boolean)Preferences.getValue(Preferences.PrefKey.SPEECH_KEY)) {
    		SpeechPlayer.enqueueSpeech(EntryRequest.toSpeechText(text));
    	}
    }

    @Override
    public String getText() {
        // A duration of 3 gives text','3, while a rebuilt entry gives text','null.
        return super.getText() + "','" + duration;
    }


    @Override
    protected int getEntryType() {
        return 23;
    }
  

    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeValue(this.duration);
 	}

}
