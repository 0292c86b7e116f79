/*
 * Carries a line index, quote type id and speed, and turns them into a pending SpeechEntry stamped
 * with the current date, where the line index becomes text through toString. process broadcasts
 * that entry locally under the action, and toPacket returns a freshly built one. toString writes
 * lineIndex, quoteTypeId, speed, entryId, createdTime and userId after the escaped header, and
 * parse reads them back by the same positions.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.SpeechEntry;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.NumberParser;

public class RatingMessage extends AbstractMessage {

    private Integer quoteTypeId;

    private Integer lineIndex;

    private Integer speed;

    public RatingMessage() {
    }

    /**
     * The wire order is lineIndex, quoteTypeId, speed, unlike this argument order.
     */
    public RatingMessage(String userId, Integer quoteTypeId,
                         Integer lineIndex, Integer speed,
                         Long entryId, Long createdTime) {
        super(userId, entryId, createdTime);
        this.lineIndex = lineIndex;
        this.quoteTypeId = quoteTypeId;
        this.speed = speed;
    }

    /**
     * lineIndex must be non-null because its toString becomes the entry's text; a new entry with
     * the current date is built on every call.
     */
    public final SpeechEntry toEntity() {
        int outBoxStatus = EntryFactory.DeliveryStatus.PENDING.getCode();
        return new SpeechEntry(
                new Date(), getUserId(), groupChatId,
                outBoxStatus, lineIndex.toString(),
                true, createdTime, quoteTypeId, speed);
    }

    @Override
    public void process(Context context) {
        SpeechEntry entry = toEntity();
        Intent intent = createIntent();
        intent.putExtra(action, (Serializable) entry);
        AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public ScriptEntry toPacket() {
        return toEntity();
    }

    /**
     * Fields 0 to 2 are required. entryId and createdTime need five parts and userId six. split keeps
     * trailing empties, so a null createdTime followed by an empty userId still restores entryId.
     */
    @Override
    public void parse(String messageBody) {
        // A full written form ends in a separator after userId, so this split yields seven parts,
        // the last one empty and unused.
        String parts[] = messageBody.split("\u001d", -1);
        lineIndex = NumberParser.toIntegerOrNull(unescape(parts[0]));
        quoteTypeId = NumberParser.toIntegerOrNull(unescape(parts[1]));
        speed = NumberParser.toIntegerOrNull(unescape(parts[2]));
        if (parts.length >= 5) {
            this.entryId = NumberParser.toLongOrNull(unescape(parts[3]));
            this.createdTime = NumberParser.toLongOrNull(unescape(parts[4]));

            if (parts.length >= 6) {
                this.userId = unescape(parts[5]);
            }
        }
    }

    /**
     * lineIndex, quoteTypeId, speed and entryId must be non-null. A null createdTime is written as an empty
     * field.
     */
    @Override
    public String toString() {
        // The escaped header is joined to lineIndex with no separator between them.
        StringBuilder b = new StringBuilder(escape(super.toString()));
        appendEscaped(b, lineIndex.toString());
        b.append("\u001d");
        appendEscaped(b, quoteTypeId.toString());
        b.append("\u001d");
        appendEscaped(b, speed.toString());
        b.append("\u001d");
        appendEscaped(b, Long.toString(entryId));
        b.append("\u001d");
        if (createdTime != null) {
            appendEscaped(b, Long.toString(createdTime));
        }
        b.append("\u001d");
        // userId comes after createdTime here, the reverse of ChatFileMessage's order, so the two
        // formats are not interchangeable.
        appendEscaped(b, userId);
        b.append("\u001d");
        return b.toString();
    }
}
