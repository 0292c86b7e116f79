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

	private String body3;

	private int type3;

	private String mimeType;

	private String encoding;

	private String path;

	private String checksum;

	private String fileName;

	private Integer size;

	public ChatMessage() {
	}

	public ChatMessage(String userId, String s, int type, String path2,
					   String fileName2, Integer size, String encoding,
					   String mimeType, String checksum, Long entryId,
					   Long createdTime) {
		// entryId is the superclass's second argument and createdTime the third.
		super(userId, entryId, createdTime);
		this.body3 = s;
		this.type3 = type;
		this.path = path2;
		this.fileName = fileName2;
		this.size = size;
		this.encoding = encoding;
		this.mimeType = mimeType;
		this.checksum = checksum;
	}

	public static ChatMessage create(String userId, String s, int type, String path2,
									 String fileName2, Integer size, String encoding,
									 String mimeType, String checksum, Long entryId,
									 Long createdTime) {
		return new ChatMessage(userId, s, type, path2, fileName2, size,
				encoding, mimeType, checksum, entryId, createdTime);
	}

	@Override
	public void process(Context context) {
		// Runs on every message, even when the broadcast below is skipped.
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
		return EntryFactory.createEntryWithId(type3, new Date(),
				getUserId(), groupChatId, status, body3, true,
				path, fileName, size, encoding, mimeType, checksum,
				createdTime);
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		String parts[] = body.split("\u001d");

		type3 = NumberParser.toIntegerOrNull(parts[0]);

		path = parts[1];
		encoding = parts[2];
		mimeType = parts[3];
		fileName = parts[4];
		size = NumberParser.toIntegerOrNull(parts[5]);

		checksum = parts[6];
		body3 = parts[7];

		entryId = NumberParser.toLongOrNull(parts[8]);

	}

	/**
	 * Null fields append as "null". This order differs from ChatTextMessage and must match parse
	 * here.
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		b.append(type3);
		b.append("\u001d");
		b.append(path);
		b.append("\u001d");
		b.append(encoding);
		b.append("\u001d");
		b.append(mimeType);
		b.append("\u001d");
		b.append(fileName);
		b.append("\u001d");
		b.append(size);
		b.append("\u001d");
		b.append(checksum);
		b.append("\u001d");
		b.append(body3);
		b.append("\u001d");
		b.append(entryId);
		b.append("\u001d");
		return b.toString();
	}
}
