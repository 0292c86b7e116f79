package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.TextAudioEntry;
import org.garvovia.fon.util.AppInitializer;

public class PendingMessage extends Message {

	private String body2;

	public PendingMessage() {
	}

	public PendingMessage(String userId, String s, Long entryId, Long createdTime) {
		super(userId, entryId, createdTime);
		this.body2 = s;
	}

	/**
	 * Builds a local entry with status PENDING, addressed to this message's userId.
	 */
	public TextAudioEntry toEntity() {
		return toEntity(true, EntryFactory.DeliveryStatus.PENDING, userId);
	}

	public TextAudioEntry toEntity(boolean isLocal, EntryFactory.DeliveryStatus status, String userId) {
		int aStatus = status.getCode();
		return new TextAudioEntry(
				new Date(), userId, this.groupChatId,
				aStatus, body2, isLocal,
				this.createdTime, 0);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		intent.putExtra(action, (Serializable) toEntity());
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public ScriptEntry toPacket() {
		return toEntity();
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// Only the first field is read. toString writes the escaped body2 and then one trailing
		// separator.
		this.body2 = unescape(body.split("\u001d")[0]);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());

		appendEscaped(b, body2);
		b.append("\u001d");
		return b.toString();
	}
}
