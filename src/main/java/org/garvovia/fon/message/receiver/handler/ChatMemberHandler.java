package org.garvovia.fon.message.receiver.handler;

import android.content.Intent;

import org.garvovia.fon.activity.AbstractVoiceActivity;

/**
 * Message handler for {@code AbstractVoiceActivity}s that 
 * should only receive messages from "known" peers. For use with
 * the {@code MessageBroadcastReceiver} 
 * 
 */
public abstract class ChatMemberHandler extends BaseHandler {
	/**
	 * Returns true if {@code intent} contains user information that should be
	 * "known" to this handler.
	 * @param intent the message received from the peer service
	 * @return flag indicating whether this intent should be processed by
	 * this handler
	 */
	public boolean isChatMemberIntent(Intent intent) {
		// The activity must be an AbstractVoiceActivity. Any other SleekActivity makes this cast
		// throw ClassCastException.
		return ((AbstractVoiceActivity) getActivity()).isChatMemberContact(intent);
	}
}
