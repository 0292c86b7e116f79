package org.garvovia.fon.message.sms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.garvovia.fon.R;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.FileEntry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.exception.MessageException;
import org.garvovia.fon.message.BinaryFileMessage;
import org.garvovia.fon.message.ChatFileMessage;
import org.garvovia.fon.message.ImageMessage;
import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.sdp.PeerFacade;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.StringUtils;

/**
 * The transport to one contact; every message to it goes through here. An open direct link
 * (WebRTC) comes first; else a contact with a known address gets messages over its
 * NodeConnection (TCP 16120) and files over the file channel (TCP 21237); else, and while the
 * chat is switched to SMS, the frame goes by SMS. Every message leaves with the current user as
 * its sender.
 */
public class SmsSender implements Serializable {

	/**
	 * Sends over TCP off the main thread, which may not open sockets, in the order they are asked.
	 */
	private static final ExecutorService tcp = Executors.newSingleThreadExecutor();

	private SmsContact contact;

	/** Set while the chat is switched to SMS. */
	private boolean sms;

	/** Set by a TCP send that worked or a message that came in over TCP. */
	private boolean connected;

	public SmsSender(SmsContact contact) {
		this.contact = contact;
	}

	/**
	 * A TCP send goes out on the TCP thread; a failure there is logged and clears isConnected.
	 */
	public void send(Context context, String contactId, Message message) throws MessageException {
		message.setUserId(UserSession.getUserId());
		if (PeerFacade.isChannelOpen(contactId)) {
			PeerFacade.sendMessage(contactId, message);
		} else if (!sms && StringUtils.isNotBlank(contact.getIpAddress())) {
			sendTcp(message);
		} else {
			sendSms(contactId, message.toString());
		}
	}

	/**
	 * An audio blip: the clip's file name as a ChatFileMessage. ChatFileMessage has no constructor
	 * for its fields, so it is filled through its own parse, with the current time as its
	 * entryId and createdTime.
	 */
	public void send(Context context, String contactId, String fileName) throws MessageException {
		long now = new Date().getTime();
		ChatFileMessage message = new ChatFileMessage();
		message.parse(fileName + "\u001d" + now + "\u001d" + UserSession.getUserId() + "\u001d" + now);
		send(context, contactId, message);
	}

	/**
	 * The same as sendEntry.
	 */
	public void send(Context context, SmsContact contact, ScriptEntry entry) {
		sendEntry(context, contact, entry);
	}

	/**
	 * A picture entry, sent as an image (file type 3).
	 */
	public void sendEntry(Context context, SmsContact contact, ScriptEntry entry) {
		sendFile(context, contact, entry, 3);
	}

	/**
	 * An audio file entry (file type 4).
	 */
	public void sendFileEntry(Context context, SmsContact contact, FileEntry entry) {
		sendFile(context, contact, entry, 4);
	}

	/**
	 * The entry's file over the direct link when it is open, else over the file channel. The
	 * receipt echoes the entry's row id. Failures are logged.
	 */
	private void sendFile(Context context, SmsContact contact, ScriptEntry entry, int type) {
		try {
			String filePath = entry instanceof FileEntry ? ((FileEntry) entry).getFilePath() : entry.getContent();
			// file entries may hold a file URI
			String path = Uri.parse(filePath).getPath();
			Long rowId = Long.valueOf(entry.getRowId());
			Long time = Long.valueOf(entry.getDate().getTime());
			if (PeerFacade.isChannelOpen(contact.getUserId())) {
				BinaryFileMessage message = type == 3 ? new ImageMessage(path, rowId, time)
						: new BinaryFileMessage(type, path, rowId, time);
				message.setUserId(UserSession.getUserId());
				PeerFacade.sendMessage(contact.getUserId(), message);
			} else {
				tcp.execute(new Runnable() {
					public void run() {
						try {
							ConnectionPool.getConnection(contact.getIpAddress()).send(context, path, type,
									new File(path).getName(), "", rowId, time);
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}
				});
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * A receipt; it goes over the direct link or TCP only, and a failure is logged.
	 */
	public void deliverTo(Context context, String contactId, Message message) {
		message.setUserId(UserSession.getUserId());
		try {
			if (PeerFacade.isChannelOpen(contactId)) {
				PeerFacade.sendMessage(contactId, message);
			} else {
				sendTcp(message);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void sendTcp(final Message message) {
		tcp.execute(new Runnable() {
			public void run() {
				try {
					ConnectionPool.getConnection(contact.getIpAddress()).sendMessage(message);
					connected = true;
				} catch (Exception e) {
					ErrorLogger.log(e);
					connected = false;
				}
			}
		});
	}

	/**
	 * Texts longer than one SMS go as a multipart SMS, from the default SMS subscription.
	 */
	private static void sendSms(String number, String text) {
		SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
		ArrayList<String> parts = smsManager.divideMessage(text);
		if (parts.size() > 1) {
			smsManager.sendMultipartTextMessage(number, null, parts, null, null);
		} else {
			smsManager.sendTextMessage(number, null, text, null, null);
		}
	}

	/**
	 * The invite SMS to a number that does not run the app: the app's name and our user id.
	 */
	public static void sendHeader(Context context, String number) {
		sendSms(number, context.getString(R.string.app_name) + " " + UserSession.getUserId());
	}

	/**
	 * An acknowledgement of the message with this createdTime; nothing reads it, so it is not kept.
	 */
	public void acknowledge(Long createdTime) {
	}

	/**
	 * A message with this createdTime came in over TCP from ip: the contact is reachable there.
	 */
	public void markReachable(Long createdTime, String ip) {
		contact.setIpAddress(ip);
		connected = true;
	}

	/**
	 * Broadcasts that the contact is online, for the open chat.
	 */
	public void notifyOnline(Context context, String userId) {
		broadcast(MessageType.ONLINE_MESSAGE, userId);
	}

	/**
	 * Broadcasts that the contact went offline; until it is heard from again it is not connected.
	 */
	public void notifyOffline(Context context, String userId) {
		connected = false;
		broadcast(MessageType.OFFLINE_MESSAGE, userId);
	}

	private void broadcast(MessageType type, String userId) {
		Intent intent = new Intent(type.getKey());
		intent.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), userId);
		intent.putExtra(AppLinks.IntentKey.IP_KEY.toString(), contact.getIpAddress());
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Opens the direct link (WebRTC) to the contact.
	 */
	public void connectPeer(String contactId) {
		PeerFacade.startCall(contactId);
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}
}
