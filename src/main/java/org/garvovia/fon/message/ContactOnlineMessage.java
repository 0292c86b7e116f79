/*
 * process tells MainActivity the ip and cleaned number, calls sendIfConnected(true), then has the
 * found contact's sender call notifyOnline or notifyOffline. The written form after
 * super.toString() is the online flag and the escaped ip.
 */
package org.garvovia.fon.message;

import android.content.Context;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.PhoneContacts;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;
import org.garvovia.fon.util.ThreadUtils;

public class ContactOnlineMessage extends Message {

	/**
	 * Unboxed when compared with 1, so it must be non-null when process runs.
	 */
	private Integer online = 0;

	private Context context;

	public static void setOnline(Message message, String userId, boolean online) {
	}

	@Override
	public void process(Context context) {
		MainActivity.contactOnline(ip, PhoneContacts.cleanNumber(userId));
		this.context = context;
		SmsContact contact = ContactRegistry.findContact(this.userId);
		if (contact == null) {
			// the contact may not be registered yet; look it up again after a second
			ThreadUtils.sleep(1000);
			contact = ContactRegistry.findContact(this.userId);
		}		
		// This runs before the null check, so it happens even when no contact was found.
		sendIfConnected(true);
		// still no contact: there is no one to notify
		if (contact == null) {
			return;
		}
		if (online == 1)
			contact.getSender().notifyOnline(this.context, this.userId);
		else
			contact.getSender().notifyOffline(this.context, this.userId);
	}
	
	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// Without a limit, trailing empty strings drop out: a blank ip is written as "1" plus two
		// separators, splits to one part, and ip keeps its old value.
		String[] parts = body.split("\u001d");
		online = NumberParser.toIntegerOrNull(parts[0]);
		if(parts.length >= 2){
			this.ip = unescape(parts[1]);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(online);
		builder.append("\u001d");
		if(StringUtils.isNotBlank(ip))
			appendEscaped(builder, ip);
		builder.append("\u001d");
		return builder.toString();
	}
}
