package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

/**
 * Tells the peer that the sender calls; travels under RING_MESSAGE and carries only the
 * header.
 */
public class RingMessage extends Message {

	public RingMessage() {
	}

	public RingMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
