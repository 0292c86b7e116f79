package org.garvovia.fon.message.sms;

import java.util.Hashtable;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.MultipartSmsMessage;
import org.garvovia.fon.util.AppInitializer;

/**
 * Joins the parts of a split frame, per contact and part id, in part order whatever order they
 * arrive in, and processes the whole message once the last part is in.
 */
public class SmsPartAssembler {

	private static final Hashtable<String, String[]> pending = new Hashtable<String, String[]>();

	/**
	 * The whole message gets contactId as its sender and sms as its SMS flag.
	 */
	public static void accumulate(MultipartSmsMessage part, String contactId, boolean sms)
			throws IllegalAccessException, InstantiationException {
		String whole = addPart(part, contactId + "\u001d" + part.getPartId());
		if (whole != null) {
			// The first character is the frame's start mark.
			Message message = MessageType.parseMessage(whole.substring(1));
			if (message != null) {
				message.setUserId(contactId);
				message.setSms(sms);
				message.process(AppInitializer.getAppContext());
			}
		}
	}

	/**
	 * Returns the joined frame when this was its last missing part, else null.
	 */
	private static synchronized String addPart(MultipartSmsMessage part, String key) {
		String[] chunks = pending.get(key);
		if (chunks == null) {
			chunks = new String[part.getCount()];
			pending.put(key, chunks);
		}
		chunks[part.getPartNo()] = part.getChunk();
		StringBuilder whole = new StringBuilder();
		for (String chunk : chunks) {
			if (chunk == null) {
				return null;
			}
			whole.append(chunk);
		}
		pending.remove(key);
		return whole.toString();
	}
}
