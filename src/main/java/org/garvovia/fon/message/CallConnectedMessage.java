package org.garvovia.fon.message;

/**
 * Tells the peer that the sender answered the call; travels under CALL_CONNECTED_MESSAGE and carries only the
 * header.
 */
public class CallConnectedMessage extends BroadcastMessage {

	public CallConnectedMessage() {
	}

	public CallConnectedMessage(String userId) {
		super(userId);
	}
}
