package org.garvovia.fon.message.receiver.handler;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.NumberParser;

/**
 * Reads what a message broadcast carries and keeps it where the chat finds it: an entry is
 * queued under its sender (EntryRegistry), and ChatWebView shows the queue when the chat is open
 * or next opened.
 */
public class IntentExtractor {

	/**
	 * Queues the entry found under the type's key and returns it.
	 */
	public static ScriptEntry storePayload(Intent intent, MessageType type) {
		ScriptEntry entry = (ScriptEntry) intent.getExtras().get(type.getKey());
		EntryRegistry.addEntry(intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()), entry);
		return entry;
	}

	/**
	 * Queues the drawing's entry, found under the type's key, for the sender's chat.
	 */
	public static void applyCanvasAction(Context context, Intent intent, MessageType type) {
		storePayload(intent, type);
	}

	/**
	 * Deletes the received file named under the chat file key from the sender's folder.
	 */
	public static void deleteChatFile(Intent intent) {
		String fileName = intent.getStringExtra(AppLinks.IntentKey.CHAT_FILE_KEY.toString());
		String senderId = intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
		File file = new File(MediaCache.getDirFor(senderId), new File(fileName).getName());
		file.delete();
	}

	/**
	 * The group chat named in the message: its id from the group chat key, named after the sender
	 * who started it.
	 */
	public static Playlist getGroupChat(Intent intent) {
		String groupId = intent.getStringExtra(AppLinks.IntentKey.GROUPCHAT_KEY.toString());
		String senderId = intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
		return new Playlist(senderId, NumberParser.toLongOrNull(groupId));
	}
}
