package org.garvovia.fon.message;

/**
 * Tells the peer that the sender hung up; travels under HANGUP_MESSAGE and carries only the
 * header.
 */
public class HangupMessage extends BroadcastMessage {

	public HangupMessage() {
	}

	public HangupMessage(String userId) {
		super(userId);
	}
}
