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

    protected EntryRequest(String id, String sourceText, int caps, String time, boolean archived, String color, String external, Integer srcId, String deviceName, String input, String dateText, Long fileId, Date date) {
        super(id, sourceText, caps, time, archived, color, external, srcId, deviceName, input, dateText, fileId, date);
    }

    public EntryRequest(Date timestamp, String id, String text, int caps, String newSrcId, String color, String external, Integer requestSrcId, String deviceName, String origin, long length) {
        super(timestamp, id, text, caps, newSrcId, color, external, requestSrcId, deviceName, origin, length);
    }

    public EntryRequest(Date timestamp, String id, String text, int caps, String newSrcId, boolean localized, String color, String external, Integer requestSrcId, String deviceName, String origin, Long fileId) {
        super(timestamp, id, text, caps, newSrcId, localized, color, external, requestSrcId, deviceName, origin, fileId);
    }

    protected EntryRequest(Date timestamp, String id, String text, int caps, String newSrcId, boolean localized, String color, String external, Integer requestSrcId, String deviceName, String origin, String name, Long length) {
        super(timestamp, id, text, caps, newSrcId, localized, color, external, requestSrcId, deviceName, origin, name, length);
    }

    public static String glyphName(String string) {
        return string.replace('’',
                '\'').replace("\n", " ").replace("\\", " ").replace("<br>", " ");
    }

    public static String isRgb(String string) {
        return string.replace("<", "＜").replace("&", "＆")
                .replace("\'", "’").replace("\n", "✓").replace("\\", "\\\\");
    }

    @Override
    protected String getCommand() {
        return "addEntry";
    }

    @Override
  public void finish() {
        new Thread() {
            @Override
            public void run() {
                if (StringUtils.isNotBlank(extraData) && (Boolean) Preferences
                        .getValue(Preferences.PrefKey.AUTOPLAYSOUND_KEY)
                        && (extraData.toLowerCase().startsWith("file") || extraData.startsWith("clips/"))) {
                    try {
                        if (extraData.startsWith("clips/")) {
                            ClipRegistry.playOnce(extraData);
                        } else {
                            MusicPlayer.playPath(extraData);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                } else if ((Boolean) Preferences.getValue(Preferences.PrefKey.SPEECH_KEY)) {
                    if (StringUtils.isNotBlank(text)) {
                        SpeechPlayer.enqueueSpeech(glyphName(text));
                    } else {
                        SpeechPlayer.enqueueSpeech(glyphName(getContent()));
                    }
                }
            }

        }.start();
    }

    @Override
  public String getText() {
        StringBuilder ret = new StringBuilder(super.getText());
        ret.append("','");
        if (group != null) {
            ret.append(escapeJs(LayoutUtils.resolveColor(group)));
        } else {
            ret.append(-1);
        }
        ret.append("','");
        if (code != null && code != 0) {
            ret.append(LayoutUtils.colorToRgbString(code));
        }
        return ret.toString();
    }

    @Override
  protected int getEntryType() {
        return 1;
    }

  @Override
  public Message getMessage() {
    return ChatMessage.create(elementId, text, getEntryType(),
        script.toString(), group, code, extraData, text, title, time, date.getTime());
  }
}
