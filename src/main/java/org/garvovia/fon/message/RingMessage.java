package org.garvovia.fon.message;

/**
 * Tells the peer that the sender calls; travels under RING_MESSAGE and carries only the
 * header.
 */
public class RingMessage extends BroadcastMessage {

	public RingMessage() {
	}

	public RingMessage(String userId) {
		super(userId);
	}
}
