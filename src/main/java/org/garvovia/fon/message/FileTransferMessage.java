/*
 * Carries a vector of TouchRecord items that toPacket passes, with userId, groupChatId and
 * createdTime, to Uploader.drawBatch to build the entry. process sends a delivery receipt through
 * Broadcaster.deliver first, then broadcasts the built packet locally under the action, logging
 * any exception.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.net.Broadcaster;
import org.garvovia.fon.touch.TouchRecord;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.Uploader;

public class FileTransferMessage extends VectorMessage {

	public FileTransferMessage() {
	}

	public FileTransferMessage(String userId,
							   Vector<TouchRecord> items, Long entryId, Long createdTime) {
		super(userId, items, entryId, createdTime);
	}

	public static FileTransferMessage create(
											 Vector<TouchRecord> records, Long entryId, Long createdTime) {
		return new FileTransferMessage(null, records, entryId, createdTime);
	}

	@Override
	public void process(Context context) {
		// The receipt is sent before the try block, so it goes out even when building or
		// broadcasting the packet throws.
		Broadcaster.deliver(context, ip, entryId, userId);
		try {
			ScriptEntry packet = toPacket();
			Intent intent = createIntent();
			intent.putExtra(action, (Serializable) packet);
			AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public ScriptEntry toPacket() throws IOException {
		return Uploader.drawBatch(userId, items, groupChatId, createdTime);
	}
}
