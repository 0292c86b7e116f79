package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

/**
 * Tells the peer that the sender hung up; travels under HANGUP_MESSAGE and carries only the
 * header.
 */
public class HangupMessage extends Message {

	public HangupMessage() {
	}

	public HangupMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
