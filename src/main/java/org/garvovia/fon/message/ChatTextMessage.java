package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.net.Broadcaster;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.NumberParser;

public class ChatTextMessage extends AbstractMessage {

    protected String text;

    protected int type;

    protected String extraInfo;

    protected String sound;

    protected String styleClasses;

    protected String textAction;

    protected String color;

    protected Integer color2;

    public ChatTextMessage() {
    }

    public ChatTextMessage(String userId, String text, int type, String styleClasses, String color,
                           Integer color2, String sound, String extraInfo, String textAction,
                           Long entryId, Long createdTime) {
        // entryId goes in the superclass's second slot and createdTime in the third.
        super(userId, entryId, createdTime);
        this.text = text;
        this.type = type;
        this.styleClasses = styleClasses;
        this.color = color;
        this.color2 = color2;
        this.sound = sound;
        this.extraInfo = extraInfo;
        this.textAction = textAction;
    }

    /**
     * Builds a type-1 message with styleClasses "tr" and empty style fields. entryId and
     * createdTime both get the same current time in milliseconds.
     */
    public static ChatTextMessage create(String userId, String text) {
        long time = new Date().getTime();
        ChatTextMessage message = new ChatTextMessage(null, text, 1, "tr", "", null, "", "", "", time, time);
        message.setUserId(userId);
        return message;
    }


    public static ChatTextMessage create(String userId, String text, int type,
                                         String styleClasses, String color, Integer color2,
                                         String sound, String extraInfo, String textAction,
                                         Long entryId, Long createdTime) {
        return new ChatTextMessage(userId, text, type, styleClasses, color,
                color2, sound, extraInfo, textAction, entryId, createdTime);
    }


    public String getText() {
        return text;
    }

    @Override
    public void process(Context context) {
        // The broadcast is skipped when hasRemoteTime is true for this user and createdTime.
        if (!ChatDatabase.hasRemoteTime(getUserId(), this.createdTime)) {
            ScriptEntry packet = toPacket();
            Intent intent = createIntent();
            intent.putExtra(action, (Serializable) packet);
            AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
        }
        // The receipt names the sender's entry row id, so the sender stops offering a resend.
        Broadcaster.deliver(context, ip, entryId, getUserId());
    }

    @Override
    public ScriptEntry toPacket() {
        int status = EntryFactory.DeliveryStatus.PENDING.getCode();
        return EntryFactory.createEntryWithId(type, new Date(),
                getUserId(), groupChatId,
                status, text, true, styleClasses,
                color, color2,
                sound, extraInfo, textAction, createdTime);
    }


    /**
     * Reads eleven fixed positions. split keeps trailing empty strings, so a null createdTime reads as
     * an empty last field.
     */
    @Override
    public void parse(String messageBody) {
        String parts[] = messageBody.split("\u001d", -1);
        text = parts[0];
        styleClasses = unescape(parts[1]);
        sound = unescape(parts[2]);
        extraInfo = unescape(parts[3]);
        textAction = unescape(parts[4]);
        color = unescape(parts[5]);
        color2 = NumberParser.toIntegerOrNull(unescape(parts[6]));
        type = NumberParser.toIntegerOrNull(unescape(parts[7]));
        entryId = NumberParser.toLongOrNull(unescape(parts[8]));
        userId = unescape(parts[9]);
        createdTime = NumberParser.toLongOrNull(unescape(parts[10]));
    }

    public String getStyleClasses() {
        return styleClasses;
    }

    public Integer getColor2() {
        return color2;
    }

    /**
     * entryId must be non-null; a null color2 or createdTime is written as an empty field. The field
     * order here must match parse index by index.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(escape(super.toString()));
        b.append(text);
        b.append("\u001d");
        appendEscaped(b, styleClasses);
        b.append("\u001d");
        appendEscaped(b, sound);
        b.append("\u001d");
        appendEscaped(b, extraInfo);
        b.append("\u001d");
        appendEscaped(b, textAction);
        b.append("\u001d");
        appendEscaped(b, color);
        b.append("\u001d");
        if (color2 != null) {
            appendEscaped(b, color2.toString());
        }
        b.append("\u001d");
        appendEscaped(b, Integer.toString(type));
        b.append("\u001d");
        appendEscaped(b, Long.toString(entryId));
        b.append("\u001d");
        appendEscaped(b, userId);
        b.append("\u001d");
        if (createdTime != null) {
            appendEscaped(b, Long.toString(createdTime));
        }
        b.append("\u001d");
        return b.toString();
    }

    public String getColor() {
        return color;
    }

}
