package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.AddAudioFileEntry;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.FileEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.net.Broadcaster;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StreamUtils;

/**
 * A file sent over the direct link instead of the file channel (TCP 21237). The file type is the
 * file channel's: 3 image, 4 audio. The receiver stores the file in the sender's folder and sends
 * the receipt, as the file channel's MessageServer does, then queues the entry for the chat and
 * broadcasts it under the action. The bytes follow the header in Base64.
 */
public class BinaryFileMessage extends Message {

	private int fileType;

	private String fileName;

	private String data;

	public BinaryFileMessage() {
	}

	/**
	 * entryId takes the entry's row id and createdTime its creation time.
	 */
	public BinaryFileMessage(int fileType, String filePath, Long entryId, Long createdTime) throws IOException {
		super(null, entryId, createdTime);
		this.fileType = fileType;
		this.fileName = new File(filePath).getName();
		InputStream in = new FileInputStream(filePath);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			StreamUtils.copy(in, bytes);
			this.data = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} finally {
			StreamUtils.closeStream(in);
		}
	}

	@Override
	public void process(Context context) {
		try {
			FileEntry entry = toPacket();
			Broadcaster.deliver(context, ip, entryId, userId);
			EntryRegistry.addEntry(userId, entry);
			Intent intent = createIntent();
			intent.putExtra(action, (Serializable) entry);
			AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Writes the file into the sender's folder and builds its entry.
	 */
	@Override
	public FileEntry toPacket() throws IOException {
		String localFileName = MediaCache.getDirFor(userId).getPath() + "/" + fileName;
		OutputStream out = new FileOutputStream(localFileName);
		try {
			out.write(Base64.decode(data, Base64.NO_WRAP));
		} finally {
			StreamUtils.closeStream(out);
		}
		FileEntry entry = null;
		switch (fileType) {
		case 3:
			entry = MediaCache.saveThumbnailFile(localFileName, userId, fileName, true, groupChatId);
			break;
		case 4:
			entry = new AddAudioFileEntry(new Date(), userId, userId, 1, fileName, true, localFileName);
			break;
		}
		return entry;
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		String[] parts = body.split("\u001d", 3);
		fileType = NumberParser.toIntegerOrNull(unescape(parts[0]));
		// only the last path part, so the file stays in the sender's folder
		fileName = new File(unescape(parts[1])).getName();
		data = parts[2];
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, Integer.toString(fileType));
		b.append("\u001d");
		appendEscaped(b, fileName);
		b.append("\u001d");
		b.append(data);
		return b.toString();
	}
}
