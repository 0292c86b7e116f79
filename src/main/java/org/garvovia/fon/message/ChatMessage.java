/*
 * Carries a styled chat text with its type, style classes, sound, extra info, colours and text
 * action, and turns it into a pending entry through EntryFactory.createEntryWithId. process sends
 * a delivery receipt through Broadcaster.deliver, then broadcasts the entry locally unless
 * ChatDatabase.hasRemoteTime is true for this user and createdTime. toString appends nine
 * separator-ended fields after super.toString(), and parse reads the inherited body at the same
 * nine positions.
 */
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

public class ChatMessage extends Message {

	private String text;

	private int type;

	private String extraInfo;

	private String sound;

	private String styleClasses;

	private String textAction;

	private String color;

	private Integer color2;

	public ChatMessage() {
	}

	public ChatMessage(String userId, String text, int type, String styleClasses,
					   String color, Integer color2, String sound,
					   String extraInfo, String textAction, Long entryId,
					   Long createdTime) {
		// entryId is the superclass's second argument and createdTime the third.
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

	public static ChatMessage create(String userId, String text, int type, String styleClasses,
									 String color, Integer color2, String sound,
									 String extraInfo, String textAction, Long entryId,
									 Long createdTime) {
		return new ChatMessage(userId, text, type, styleClasses, color, color2,
				sound, extraInfo, textAction, entryId, createdTime);
	}

	@Override
	public void process(Context context) {
		// The receipt goes out before the hasRemoteTime check, so it is sent even when the
		// broadcast is skipped.
		Broadcaster.deliver(context, ip, entryId, userId);
		if (!ChatDatabase.hasRemoteTime(getUserId(), this.createdTime)) {
			ScriptEntry packet = toPacket();
			Intent intent = createIntent();
			intent.putExtra(action, (Serializable) packet);
			AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
		}
	}

	@Override
	public ScriptEntry toPacket() {
		int status = EntryFactory.DeliveryStatus.PENDING.getCode();
		return EntryFactory.createEntryWithId(type, new Date(),
				getUserId(), groupChatId, status, text, true,
				styleClasses, color, color2, sound, extraInfo, textAction,
				createdTime);
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// Without a limit, split drops trailing empty strings; toString ends every field with a
		// separator, so only the final empty string is discarded and the nine fields stay.
		String parts[] = body.split("\u001d");

		// The Integer result is unboxed into the int field, so a null from toIntegerOrNull throws
		// NullPointerException.
		type = NumberParser.toIntegerOrNull(parts[0]);

		styleClasses = parts[1];
		sound = parts[2];
		extraInfo = parts[3];
		color = parts[4];
		color2 = NumberParser.toIntegerOrNull(parts[5]);

		textAction = parts[6];
		text = parts[7];

		entryId = NumberParser.toLongOrNull(parts[8]);

	}

	@Override
	public String toString() {
		// Fields go through StringBuilder.append without escaping, so a null String or Integer is
		// written as the text null, and string fields come back from parse as that text.
		StringBuilder b = new StringBuilder(super.toString());
		b.append(type);
		b.append("\u001d");
		b.append(styleClasses);
		b.append("\u001d");
		b.append(sound);
		b.append("\u001d");
		b.append(extraInfo);
		b.append("\u001d");
		b.append(color);
		b.append("\u001d");
		b.append(color2);
		b.append("\u001d");
		b.append(textAction);
		b.append("\u001d");
		b.append(text);
		b.append("\u001d");
		b.append(entryId);
		b.append("\u001d");
		return b.toString();
	}
}
