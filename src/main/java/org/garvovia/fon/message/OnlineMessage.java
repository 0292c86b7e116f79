package org.garvovia.fon.message;

import org.garvovia.fon.session.UserSession;

/**
 * Announces that the sender is online. The receiver broadcasts it with the address it came
 * from, and the open chat marks the contact online.
 */
public class OnlineMessage extends BroadcastMessage {

	/**
	 * Sent as our own announcement, so the sender is the current user.
	 */
	public OnlineMessage() {
		super(UserSession.getUserId());
	}
}
