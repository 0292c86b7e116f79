package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

/**
 * Tells the peer that the sender answered the call; travels under CALL_CONNECTED_MESSAGE and carries only the
 * header.
 */
public class CallConnectedMessage extends Message {

	public CallConnectedMessage() {
	}

	public CallConnectedMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
