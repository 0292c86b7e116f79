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

    protected int type2;

    protected String mimeType;

    protected String encoding;

    protected String path;

    protected String checksum;

    protected String fileName;

    protected Integer size;

    public ChatTextMessage() {
    }

    public ChatTextMessage(String userId, String text, int type2, String path, String fileName,
                           Integer size, String encoding, String mimeType, String checksum,
                           Long entryId, Long createdTime) {
        // entryId goes in the superclass's second slot and createdTime in the third.
        super(userId, entryId, createdTime);
        this.text = text;
        this.type2 = type2;
        this.path = path;
        this.fileName = fileName;
        this.size = size;
        this.encoding = encoding;
        this.mimeType = mimeType;
        this.checksum = checksum;
    }

    /**
     * Builds a type-1 message with path "tr" and empty file fields. The text field gets the second
     * argument and the user id gets the first. entryId and createdTime both get the same current
     * time in milliseconds.
     */
    public static ChatTextMessage create(String text, String userId) {
        long time = new Date().getTime();
        ChatTextMessage message = new ChatTextMessage(null, userId, 1, "tr", "", null, "", "", "", time, time);
        message.setUserId(text);
        return message;
    }


    public static ChatTextMessage create(String userId, String text, int type2,
                                         String path, String fileName, Integer size,
                                         String encoding, String mimeType, String checksum,
                                         Long entryId, Long createdTime) {
        return new ChatTextMessage(userId, text, type2, path, fileName,
                size, encoding, mimeType, checksum, entryId, createdTime);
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
        return EntryFactory.createEntryWithId(type2, new Date(),
                getUserId(), groupChatId,
                status, text, true, path,
                fileName, size,
                encoding, mimeType, checksum, createdTime);
    }


    /**
     * Reads eleven fixed positions. split keeps trailing empty strings, so a null createdTime reads as
     * an empty last field.
     */
    @Override
    public void parse(String messageBody) {
        String parts[] = messageBody.split("\u001d", -1);
        text = parts[0];
        path = unescape(parts[1]);
        encoding = unescape(parts[2]);
        mimeType = unescape(parts[3]);
        checksum = unescape(parts[4]);
        fileName = unescape(parts[5]);
        size = NumberParser.toIntegerOrNull(unescape(parts[6]));
        type2 = NumberParser.toIntegerOrNull(unescape(parts[7]));
        entryId = NumberParser.toLongOrNull(unescape(parts[8]));
        userId = unescape(parts[9]);
        createdTime = NumberParser.toLongOrNull(unescape(parts[10]));
    }

    public String getPath() {
        return path;
    }

    public Integer getSize() {
        return size;
    }

    /**
     * entryId must be non-null; a null size or createdTime is written as an empty field. The field
     * order here must match parse index by index.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(escape(super.toString()));
        b.append(text);
        b.append("\u001d");
        appendEscaped(b, path);
        b.append("\u001d");
        appendEscaped(b, encoding);
        b.append("\u001d");
        appendEscaped(b, mimeType);
        b.append("\u001d");
        appendEscaped(b, checksum);
        b.append("\u001d");
        appendEscaped(b, fileName);
        b.append("\u001d");
        if (size != null) {
            appendEscaped(b, size.toString());
        }
        b.append("\u001d");
        appendEscaped(b, Integer.toString(type2));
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

    public String getFileName() {
        return fileName;
    }

}
