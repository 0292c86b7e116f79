package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

/**
 * Tells the peer that the sender redid a stroke; travels under REDODRAW_MESSAGE and carries only the
 * header.
 */
public class RedoDrawMessage extends Message {

	public RedoDrawMessage() {
	}

	public RedoDrawMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
