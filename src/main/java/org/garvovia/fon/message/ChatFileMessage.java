/*
 * Carries a chat file name with entry id, user id and creation time, and turns it into a pending
 * AddAudioFXEntry. process broadcasts that entry locally along with the file name under
 * CHAT_FILE_KEY, and toPacket returns another entry built the same way. toString writes file name,
 * entryId, userId and createdTime in the positions parse reads.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.entry.AddAudioFXEntry;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.NumberParser;

public class ChatFileMessage extends AbstractMessage {

    private String fileName;

    /**
     * Builds a new entry with the current date and PENDING status on every call.
     */
    public AddAudioFXEntry toEntity() {
        int status = EntryFactory.DeliveryStatus.PENDING.getCode();
        return new AddAudioFXEntry(
                new Date(), getUserId(), groupChatId,
                status, fileName, true, createdTime);
    }

    @Override
    public void process(Context context) {
        AddAudioFXEntry entry = toEntity();

        Intent intent = createIntent();

        intent.putExtra(AppLinks.IntentKey.CHAT_FILE_KEY.toString(), fileName);
        intent.putExtra(MessageType.AUDIOFX_MESSAGE.getKey(), (Serializable) entry);

        AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public ScriptEntry toPacket() {
        return toEntity();
    }

    @Override
    public void parse(String body) {
        // A body with no separator yields one part, so reading parts[1] throws
        // ArrayIndexOutOfBoundsException.
        String parts[] = body.split("\u001d", -1);
        this.fileName = parts[0];
        this.entryId = NumberParser.toLongOrNull(unescape(parts[1]));
        // split keeps trailing empty fields, so a null createdTime still leaves four parts and userId is
        // read.
        if (parts.length >= 4) {
            this.userId = unescape(parts[2]);
            this.createdTime = NumberParser.toLongOrNull(unescape(parts[3]));
        }
    }

    @Override
    public String toString() {
        // The escaped header is joined to the file name with no separator, and the file name
        // itself is appended without escaping.
        StringBuilder b = new StringBuilder(escape(super.toString()));
        b.append(this.fileName);
        b.append("\u001d");
        // entryId is unboxed by Long.toString, so it must be non-null.
        appendEscaped(b, Long.toString(entryId));
        b.append("\u001d");
        appendEscaped(b, this.userId);
        b.append("\u001d");
        if (this.createdTime != null) {
            appendEscaped(b, Long.toString(this.createdTime));
        }
        b.append("\u001d");
        return b.toString();
    }
}
