/*
 * Handles peer-service intents for MainActivity, the default target when no chat screen accepts
 * them. Typed messages are stored or registered per sender and then turned into a short
 * notification through notifyContactMessage. That method skips anything whose sender id or IP
 * equals the session's own user id. Search replies update the main search list, contact-list
 * replies are ignored, and file transfers only notify.
 */
package org.garvovia.fon.message.receiver.handler;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.activity.SleekActivity;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.response.ResponseType;
import org.garvovia.fon.notification.NotificationHelper;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppLinks;

/**
 * Handler that manages message intents associated with the {@code MainActivity}.
 * 
 */
public final class MainHandler extends BaseHandler {

	private MainActivity mainActivity;

	public MainHandler(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

    /**
     * Skips the user's own echoes: the session user id is compared with both the IP and the sender
     * id. Otherwise it records the text on MainActivity first and then shows the notification.
     */
    private void notifyContactMessage(Context context, String senderId, String message, String ip) {
        if (!UserSession.getUserId().equals(ip) && !UserSession.getUserId().equals(senderId)) {
            MainActivity.setContactMessage(senderId, message);
            NotificationHelper.showMessage(context, message, senderId);
        }
    }

	@Override
	public SleekActivity getActivity() {
		return mainActivity;
	}

	@Override
	public void handleIntent(Context context, Intent intent) {
		MessageType type = MessageType.fromKey(intent.getAction());

        // Both extras are read before the type check because the typed and untyped branches share
        // them.
        String ip = intent.getExtras().getString(AppLinks.IntentKey.IP_KEY.toString());
        String senderId = intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());

		if (type != null) {

			if (MessageType.TEXT_LIKE_TYPES.contains(type)) {
				// storePayload returns the stored entry, and its content becomes the notification
				// text.
				ScriptEntry msgEntry = IntentExtractor.storePayload(intent, type); 
				String msg = msgEntry.getContent();
				notifyContactMessage(context, senderId, msg, ip);
			} else if (MessageType.DRAW_HISTORY_TYPES.contains(type)) {
				try {
					// If the canvas action throws, the notification is skipped and the error is
					// logged.
					IntentExtractor.applyCanvasAction(context, intent, type);
					notifyContactMessage(context, senderId, "Drew something for you", ip);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			} else if (type.equals(MessageType.CLEARDRAW_MESSAGE)) {
				// A cleared drawing is saved for that sender and IP without any notification.
				mainActivity.saveDrawImage(senderId, ip);
			} else if (MessageType.DRAW_IMAGE_TYPES.contains(type)) {
				notifyContactMessage(context, senderId, "Drew something for you", ip);
			} else if (type.equals(MessageType.IMAGE_MESSAGE)) {
				notifyContactMessage(context, senderId, "Drew something for you", ip);
			} else if (type.equals(MessageType.GROUPCHATREQ_MESSAGE)) {
				// Group requests are registered only; no notification is shown.
				MainActivity.addGroupChats(IntentExtractor.getGroupChat(intent));
			} else if (MessageType.AUDIO_FX_TYPES.contains(type)) {
				// Audio effects of every type are read from the AUDIOFX key and kept per sender
				// before the notification.
				EntryRegistry.addEntry(senderId, (ScriptEntry) intent.getExtras().get(
						MessageType.AUDIOFX_MESSAGE.getKey()));
				notifyContactMessage(context, senderId, "sent blips", ip);
			} else if (MessageType.SPEECH_TYPES.contains(type)) {
				// Each speech type is read from its own key, where its message puts the entry.
				EntryRegistry.addEntry(senderId, (ScriptEntry) intent.getExtras().get(type.getKey()));
				// Speech entries are kept per sender like audio, with their own notification text.
				notifyContactMessage(context, senderId, "listen", ip);
			}
        } else if (intent.getAction().equals(ResponseType.SEARCH_CONTACT.getCode())) {
            // The whole result list is passed on, unlike the chat handlers, which show only the
            // first result.
            List contacts = (List) intent.getExtras().get(ResponseType.SEARCH_CONTACT.getCode());
            mainActivity.updateSearchResults(contacts);
        } else if (intent.getAction().equals(ResponseType.CONTACTS.getCode())) {
            // contact list responses need no handling here
        } else if (intent.getAction().equals("FILE_TRANSFER")) {
            // A file transfer produces the same notification as a drawing.
            notifyContactMessage(context, senderId, "Drew something for you", ip);
        }
	}
}
