package org.garvovia.fon.message;

/**
 * Tells the peer that the sender undid a stroke; travels under UNDODRAW_MESSAGE and carries only the
 * header.
 */
public class UndoDrawMessage extends BroadcastMessage {

	public UndoDrawMessage() {
	}

	public UndoDrawMessage(String userId) {
		super(userId);
	}
}
