package org.garvovia.fon.message;

/**
 * Tells the peer that the sender clears their drawing; travels under CLEARDRAW_MESSAGE and carries only the
 * header.
 */
public class ClearDrawMessage extends BroadcastMessage {

	public ClearDrawMessage() {
	}

	public ClearDrawMessage(String userId) {
		super(userId);
	}
}
