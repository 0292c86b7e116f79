package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;

/**
 * Announces that the sender is online. The receiver broadcasts it with the address it came
 * from, and the open chat marks the contact online.
 */
public class OnlineMessage extends Message {

	/**
	 * Sent as our own announcement, so the sender is the current user.
	 */
	public OnlineMessage() {
		super(UserSession.getUserId());
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
}
