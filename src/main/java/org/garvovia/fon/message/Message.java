package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

/**
 * A peer message. The frame is one line: the start mark, the escaped MessageType key, the key
 * separator, then the escaped header fields userId, ip, entryId, createdTime and groupChatId, each
 * closed by the field separator. Subclasses append their own fields after the header, and parse
 * leaves them in body.
 */
public abstract class Message extends MessageBase {

	protected String action;

	protected String userId;

	protected String ip;

	/** The sender's entry row id; the receipt echoes it. */
	protected Long entryId;

	/** The creation time; the duplicate check and the ack use it. */
	protected Long createdTime;

	protected String groupChatId;

	/** What follows the header after parse. */
	protected String body;

	/** True when the message arrived by SMS. */
	protected boolean sms;

	/**
	 * The action is the key of the first MessageType listed for this class; parseMessage sets
	 * the key that arrived.
	 */
	public Message() {
		MessageType type = MessageType.fromClass(getClass());
		if (type != null) {
			action = type.getKey();
		}
	}

	public Message(String userId) {
		this();
		this.userId = userId;
	}

	/**
	 * entryId takes the entry's row id and createdTime its creation time in milliseconds.
	 */
	public Message(String userId, Long entryId, Long createdTime) {
		this(userId);
		this.entryId = entryId;
		this.createdTime = createdTime;
	}

	public abstract void process(Context context);

	/**
	 * The chat entry this message stands for; null for messages that are no entry.
	 */
	public ScriptEntry toPacket() throws IOException {
		return null;
	}

	/**
	 * The action with the extras the handlers read: the sender, its address, whether it came by
	 * SMS and the group chat.
	 */
	public Intent createIntent() {
		Intent intent = new Intent(action);
		intent.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), userId);
		intent.putExtra(AppLinks.IntentKey.IP_KEY.toString(), ip);
		intent.putExtra(AppLinks.IntentKey.SMS_KEY.toString(), sms);
		intent.putExtra(AppLinks.IntentKey.GROUPCHAT_KEY.toString(), groupChatId);
		return intent;
	}

	/**
	 * Reads the five header fields; the rest stays in body. Empty fields read as null.
	 */
	public void parse(String messageBody) {
		String[] parts = messageBody.split("\u001d", 6);
		userId = unescapeField(parts[0]);
		ip = unescapeField(parts[1]);
		entryId = NumberParser.toLongOrNull(unescapeField(parts[2]));
		createdTime = NumberParser.toLongOrNull(unescapeField(parts[3]));
		groupChatId = unescapeField(parts[4]);
		body = parts.length > 5 ? parts[5] : "";
	}

	/**
	 * An escaped field read back; an empty field gives null.
	 */
	protected String unescapeField(String s) {
		return StringUtils.isBlank(s) ? null : unescape(s);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("\u30c4");
		appendEscaped(b, action);
		b.append("\u2069");
		appendEscaped(b, userId);
		b.append("\u001d");
		appendEscaped(b, ip);
		b.append("\u001d");
		if (entryId != null) {
			appendEscaped(b, entryId.toString());
		}
		b.append("\u001d");
		if (createdTime != null) {
			appendEscaped(b, createdTime.toString());
		}
		b.append("\u001d");
		appendEscaped(b, groupChatId);
		b.append("\u001d");
		return b.toString();
	}

	/**
	 * With deliver true, the sender's held-back messages go out when its connection is up.
	 */
	public void sendIfConnected(boolean deliver) {
		SmsContact contact = ContactRegistry.findContact(userId);
		if (deliver && contact != null && contact.getSender().isConnected()) {
			contact.deliverPending();
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}
}
