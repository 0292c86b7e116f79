package org.garvovia.fon.message;

import android.content.Context;

import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.session.UserSession;

/**
 * Asks the peer for its profile. The receiver answers the sender with a ProfilePicMessage.
 */
public class ProfileRequestMessage extends Message {

	public ProfileRequestMessage() {
	}

	public ProfileRequestMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		// Failures are logged; the asking side then shows no profile.
		try {
			SmsContact contact = ContactRegistry.findContact(userId);
			contact.getSender().send(context, userId, new ProfilePicMessage(UserSession.getUserId()));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
}
