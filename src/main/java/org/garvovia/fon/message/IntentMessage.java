/*
 * Handles a message by broadcasting locally a new intent whose action is the message's action,
 * with no other data.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

public class IntentMessage extends Message {

	public IntentMessage() {
	}

	public IntentMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = new Intent(action);
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
