package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.entry.AddAnimEntry;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.NumberParser;

public class StatusMessage extends AbstractMessage {

	private Integer animId;

	public StatusMessage() {
	}

	/**
	 * entryId and createdTime go to the superclass.
	 */
	public StatusMessage(String userId, Integer animId,
						 Long entryId, Long createdTime) {
		super(userId, entryId, createdTime);
		this.animId = animId;
	}

	public final AddAnimEntry toEntity() {
		int otherStatus = EntryFactory.DeliveryStatus.PENDING.getCode();
		return new AddAnimEntry(
				getUserId(), this.groupChatId,
				otherStatus, animId.toString(),
				true, this.createdTime, new Date());
	}

	@Override
	public void process(Context context) {
		AddAnimEntry entry = toEntity();
		Intent intent = createIntent();
		intent.putExtra(action, (Serializable) entry);
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public ScriptEntry toPacket() {
		return toEntity();
	}

	@Override
	public void parse(String body) {

		// split drops trailing empty strings. A written form ending in empty createdTime and userId fields
		// comes back as only two parts, so entryId and createdTime keep their old values.
		String parts[] = body.split("\u001d");
		animId = NumberParser.toIntegerOrNull(unescape(parts[0]));
		if (parts.length >= 3) {
			this.entryId = NumberParser.toLongOrNull(unescape(parts[1]));
			this.createdTime = NumberParser.toLongOrNull(unescape(parts[2]));

			if(parts.length >= 4){
				this.userId = unescape(parts[3]);
			}
		}
	}

	/**
	 * animId and entryId must be non-null. A null createdTime is written as an empty field.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(escape(super.toString()));
		appendEscaped(b, animId.toString());
		b.append("\u001d");
		appendEscaped(b, Long.toString(entryId));
		b.append("\u001d");
		if(createdTime != null){
			appendEscaped(b, Long.toString(createdTime));
		}
		b.append("\u001d");
		appendEscaped(b, userId);
		b.append("\u001d");
		return b.toString();
	}
}
