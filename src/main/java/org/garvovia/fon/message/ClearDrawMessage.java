package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

/**
 * Tells the peer that the sender clears their drawing; travels under CLEARDRAW_MESSAGE and carries only the
 * header.
 */
public class ClearDrawMessage extends Message {

	public ClearDrawMessage() {
	}

	public ClearDrawMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
