package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.util.AppInitializer;

/**
 * Tells the peer that the sender undid a stroke; travels under UNDODRAW_MESSAGE and carries only the
 * header.
 */
public class UndoDrawMessage extends Message {

	public UndoDrawMessage() {
	}

	public UndoDrawMessage(String userId) {
		super(userId);
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
