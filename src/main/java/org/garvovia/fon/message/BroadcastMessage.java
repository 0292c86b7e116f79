/*
 * Handles a message by sending the intent from createIntent through the app's local broadcast
 * manager, with no extras added.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

public class BroadcastMessage extends Message {

	public BroadcastMessage() {
	}

	public BroadcastMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}

}
