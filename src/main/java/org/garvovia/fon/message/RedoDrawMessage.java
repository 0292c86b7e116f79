package org.garvovia.fon.message;

/**
 * Tells the peer that the sender redid a stroke; travels under REDODRAW_MESSAGE and carries only the
 * header.
 */
public class RedoDrawMessage extends BroadcastMessage {

	public RedoDrawMessage() {
	}

	public RedoDrawMessage(String userId) {
		super(userId);
	}
}
