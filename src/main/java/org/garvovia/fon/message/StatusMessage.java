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

	private Integer status;

	public StatusMessage() {
	}

	/**
	 * The time argument is stored as status; type and groupId go to the superclass.
	 */
	public StatusMessage(String userId, Integer time,
						 Long type, Long groupId) {
		super(userId, type, groupId);
		this.status = time;
	}

	public final AddAnimEntry toEntity() {
		int otherStatus = EntryFactory.DeliveryStatus.PENDING.getCode();
		return new AddAnimEntry(
				getUserId(), this.groupChatId,
				otherStatus, status.toString(),
				true, this.ttl, new Date());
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

		// split drops trailing empty strings. A written form ending in empty ttl and userId fields
		// comes back as only two parts, so timestamp and ttl keep their old values.
		String parts[] = body.split("\u001d");
		status = NumberParser.toIntegerOrNull(unescape(parts[0]));
		if (parts.length >= 3) {
			this.timestamp = NumberParser.toLongOrNull(unescape(parts[1]));
			this.ttl = NumberParser.toLongOrNull(unescape(parts[2]));

			if(parts.length >= 4){
				this.userId = unescape(parts[3]);
			}
		}
	}

	/**
	 * status and timestamp must be non-null. A null ttl is written as an empty field.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(escape(super.toString()));
		appendEscaped(b, status.toString());
		b.append("\u001d");
		appendEscaped(b, Long.toString(timestamp));
		b.append("\u001d");
		if(ttl != null){
			appendEscaped(b, Long.toString(ttl));
		}
		b.append("\u001d");
		appendEscaped(b, userId);
		b.append("\u001d");
		return b.toString();
	}
}
