/*
 * Carries a text that process and toPacket turn into a TextAudioEntry with the current date,
 * groupChatId and createdTime. The no-argument toEntity passes isLocal true, PENDING and the
 * message's own userId, while the three-argument form takes those from the caller. process
 * broadcasts the entry locally under the action.
 */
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

	private String text;

	public PendingMessage() {
	}

	public PendingMessage(String userId, String text, Long entryId, Long createdTime) {
		super(userId, entryId, createdTime);
		this.text = text;
	}

	public TextAudioEntry toEntity() {
		return toEntity(true, EntryFactory.DeliveryStatus.PENDING, userId);
	}

	/**
	 * The userId parameter shadows the field, so the entry carries the caller's user; the last
	 * constructor argument is fixed at 0.
	 */
	public TextAudioEntry toEntity(boolean isLocal, EntryFactory.DeliveryStatus status, String userId) {
		int aStatus = status.getCode();
		return new TextAudioEntry(
				new Date(), userId, this.groupChatId,
				aStatus, text, isLocal,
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
		// Only the first field is read. toString writes the escaped text and then one trailing
		// separator.
		this.text = unescape(body.split("\u001d")[0]);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());

		appendEscaped(b, text);
		b.append("\u001d");
		return b.toString();
	}
}
