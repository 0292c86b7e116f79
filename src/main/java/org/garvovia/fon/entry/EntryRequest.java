/*
 * Models a chat entry that is persisted through PersistentEntry and submitted under the "addEntry"
 * command. getText extends the parent's serialized text with color slots, getMessage turns the
 * entry into a ChatMessage, and finish plays the entry's sound or speaks its words on a background
 * thread. Two static helpers prepare text either for speech or for embedding.
 */
package org.garvovia.fon.entry;

import java.util.Date;

import org.garvovia.fon.audio.ClipRegistry;
import org.garvovia.fon.audio.MusicPlayer;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.ChatMessage;
import org.garvovia.fon.message.Message;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.StringUtils;

public class EntryRequest extends PersistentEntry {

    protected EntryRequest(String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime, Date date) {
        super(userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime, date);
    }

    public EntryRequest(Date date, String userId, String chatId, int status, String text, String styleClasses, String color, Integer color2, String sound, String extraInfo, long rowId) {
        super(date, userId, chatId, status, text, styleClasses, color, color2, sound, extraInfo, rowId);
    }

    public EntryRequest(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, remoteTime);
    }

    protected EntryRequest(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime);
    }

    /**
     * Flattens text for the speech engine: curly apostrophes become plain ones, and newlines,
     * backslashes and "<br>" become spaces, so "a", a newline, then "b<br>c" reads as "a b c".
     */
    public static String toSpeechText(String string) {
        return string.replace('’',
                '\'').replace("\n", " ").replace("\\", " ").replace("<br>", " ");
    }

    /**
     * Swaps the angle bracket, ampersand, apostrophe and newline for substitute characters and
     * doubles each backslash, so one backslash becomes two.
     */
    public static String escapeText(String string) {
        return string.replace("<", "＜").replace("&", "＆")
                .replace("\'", "’").replace("\n", "✓").replace("\\", "\\\\");
    }

    @Override
    protected String getCommand() {
        return "addEntry";
    }

    @Override
  public void finish() {
        // A separate thread keeps playback and speech queuing off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                // A sound plays only when it is non-blank, autoplay is on, and it starts with
                // "file" in any case or with "clips/" exactly. In every other case, including
                // autoplay off, the speech setting decides.
                if (StringUtils.isNotBlank(sound) && (Boolean) Preferences
                        .getValue(Preferences.PrefKey.AUTOPLAYSOUND_KEY)
                        && (sound.toLowerCase().startsWith("file") || sound.startsWith("clips/"))) {
                    try {
                        if (sound.startsWith("clips/")) {
                            ClipRegistry.playOnce(sound);
                        } else {
                            MusicPlayer.playPath(sound);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                } else if ((Boolean) Preferences.getValue(Preferences.PrefKey.SPEECH_KEY)) {
                    if (StringUtils.isNotBlank(text)) {
                        SpeechPlayer.enqueueSpeech(toSpeechText(text));
                    } else {
                        SpeechPlayer.enqueueSpeech(toSpeechText(getContent()));
                    }
                }
            }

        }.start();
    }

    @Override
  public String getText() {
        // Adds two slots after the parent's text, each preceded by "','": first the resolved
        // color, or -1 when none is set, then color2 as an RGB string, left empty when it is null
        // or 0. With no colors the tail is "','-1','".
        StringBuilder ret = new StringBuilder(super.getText());
        ret.append("','");
        if (color != null) {
            ret.append(escapeJs(LayoutUtils.resolveColor(color)));
        } else {
            ret.append(-1);
        }
        ret.append("','");
        if (color2 != null && color2 != 0) {
            ret.append(LayoutUtils.colorToRgbString(color2));
        }
        return ret.toString();
    }

    @Override
  protected int getEntryType() {
        return 1;
    }

  @Override
  public Message getMessage() {
    // text fills both the text and content positions. styleClasses and date are dereferenced here,
    // so both must be non-null.
    return ChatMessage.create(userId, text, getEntryType(),
        styleClasses.toString(), color, color2, sound, text, action, rowId, date.getTime());
  }
}
