package org.garvovia.fon.share;

import android.content.Context;

import org.garvovia.fon.exception.MessageException;
import org.garvovia.fon.message.RtcMessage;
import org.garvovia.fon.message.sms.SmsSender;

/**
 * Carries the WebRTC signalling to a contact before the direct link is open.
 */
public class HostUploader {

	/**
	 * Hands the signal to the contact's own sender, which picks TCP or SMS.
	 */
	public static void sendMessage(SmsSender sender, String contactId, RtcMessage message, Context context)
			throws MessageException {
		sender.send(context, contactId, message);
	}
}
