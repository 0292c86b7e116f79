/*
 * Message type whose handling is a bare local broadcast of createIntent's intent; it adds no
 * fields and no parsing of its own.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

public class ReceiverMessage extends Message {

	public ReceiverMessage() {
	}

	public ReceiverMessage(String userId) {
		super(userId);
	}

	/**
	 * Same as BroadcastMessage.process.
	 */
	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
