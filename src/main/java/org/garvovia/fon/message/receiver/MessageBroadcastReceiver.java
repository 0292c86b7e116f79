package org.garvovia.fon.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.receiver.handler.BaseHandler;
import org.garvovia.fon.message.receiver.handler.ChatMemberHandler;
import org.garvovia.fon.message.response.ResponseType;
import org.garvovia.fon.util.AppInitializer;

/**
 * Broadcast receiver for messages from the peer service. Dispatches the intent
 * to the chat handler if it accepts it, else to the default handler.
 */
public final class MessageBroadcastReceiver extends BroadcastReceiver {

	// The single instance of this class.
	private static MessageBroadcastReceiver instance;
	/**
	 * Kept from the first init call only. A context passed to later calls is ignored.
	 */
	private static Context appContext;
	// Intent filter for actions this receiver accepts.
	private static final IntentFilter intentFilter = new IntentFilter();

	// Handlers for different message types.
	private BaseHandler defaultHandler;
	private ChatMemberHandler chatHandler;

	/**
	 * Private so that the only instance comes from init, which also registers it.
	 */
	private MessageBroadcastReceiver(BaseHandler handler) {
		this.defaultHandler = handler;
	}

	// Actions of all message types plus response and control actions.
	static {
		// Every MessageType key is registered, so handlers receive all message actions whether or
		// not they act on them.
		for (MessageType type : MessageType.values()) {
			intentFilter.addAction(type.getKey());
		}
		intentFilter.addAction(ResponseType.CONTACTS.getCode());
        intentFilter.addAction(ResponseType.SEARCH_CONTACT.getCode());
        intentFilter.addAction(ResponseType.ADDCONTACT.getCode());
        intentFilter.addAction("FILE_TRANSFER");
		intentFilter.addAction("badroid.UNREGISTER");
		intentFilter.addAction("VRSCENE");
	}

	public static MessageBroadcastReceiver getInstance() {
		return instance;
	}

	public static void init(Context context, BaseHandler handler) {
	    // Only the first call creates and registers the receiver; a later call (a new main
	    // screen) hands it its handler. getInstance returns null until this runs.
	    if(instance == null){
    		appContext = context;
    		instance = new MessageBroadcastReceiver(handler);
    		AppInitializer.getLocalBroadcastManager().registerReceiver(instance, intentFilter);
	    }
	    instance.defaultHandler = handler;
	}

	public void setChatHandler(ChatMemberHandler handler) {
		this.chatHandler = handler;
	}

	public void clearChatHandler(ChatMemberHandler handler) {
		if (chatHandler == handler) {
			this.chatHandler = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			// The chat handler sees each intent first. Intents it does not claim go to the default
			// handler.
			if (chatHandler != null && chatHandler.isChatMemberIntent(intent)) {
				chatHandler.handleIntent(context, intent);
			} else {
				defaultHandler.handleIntent(context, intent);
			}
		} catch (Exception e) {
			// Handler exceptions are logged, not rethrown, so one bad intent does not stop later
			// deliveries.
			ErrorLogger.log(e);
		}
	}
}
