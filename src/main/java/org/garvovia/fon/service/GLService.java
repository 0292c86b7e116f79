package org.garvovia.fon.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;

import java.io.Serializable;

import org.garvovia.fon.canvas.GlWebView;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.AppLinks;

/**
 * Renders short texts as 3-D text pictures for the open chat. The picture's entry goes to the
 * contact and to the chat, which shows it as it shows a received text.
 */
public class GLService extends Service {

	/** Extra holding the text to render. */
	private static final String TEXT_KEY = "TEXT_KEY";

	/** Extra asking to close once the queued texts are done. */
	private static final String OPEN_KEY = "OPEN_KEY";

	/** Renders the texts of the current contact. */
	private GlWebView glView;

	/** The contact whose texts are rendered. */
	private String userId;

	/**
	 * Start rendering for the contact.
	 * @param context
	 * @param userId the contact
	 */
	public static void start(Context context, String userId) {
		context.startService(new Intent(context, GLService.class)
				.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), userId));
	}

	/**
	 * Render the text for the contact.
	 * @param context
	 * @param text
	 * @param userId the contact
	 */
	public static void startWithText(Context context, String text, String userId) {
		context.startService(new Intent(context, GLService.class)
				.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), userId).putExtra(TEXT_KEY, text));
	}

	/**
	 * Stop rendering at once.
	 * @param context
	 */
	public static void stop(Context context) {
		context.stopService(new Intent(context, GLService.class));
	}

	/**
	 * Finish the queued texts, then stop.
	 * @param context
	 */
	public static void open(Context context) {
		context.startService(new Intent(context, GLService.class).putExtra(OPEN_KEY, true));
	}

	private void destroyView() {
		if (glView != null) {
			glView.destroyView();
			glView = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		destroyView();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getBooleanExtra(OPEN_KEY, false)) {
			if (glView != null) {
				glView.requestClose();
			} else {
				stopSelf();
			}
		} else {
			String id = intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
			// One view renders for one contact at a time.
			if (glView == null || !id.equals(userId)) {
				destroyView();
				userId = id;
				glView = new GlWebView(this, id, new GlResultReceiver(id), MediaCache.getDirFor(id).getPath(), Boolean.FALSE);
			}
			String text = intent.getStringExtra(TEXT_KEY);
			if (text != null) {
				glView.showText(text);
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Takes the view's results: a saved picture (RESULT_OK, its entry's row under "row"), an error
	 * (RESULT_CANCELED, message under "rr") or the end of a close (82).
	 */
	private class GlResultReceiver extends ResultReceiver {

		private final String contactId;

		GlResultReceiver(String contactId) {
			super(new Handler(Looper.getMainLooper()));
			this.contactId = contactId;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					ScriptEntry entry = ChatDatabase.getMessageById(resultData.getLong("row"));
					SmsContact contact = ContactRegistry.findContact(contactId);
					contact.getSender().sendEntry(GLService.this, contact, entry);
					// The chat shows the entry as a TEXT_MESSAGE from the contact, as it shows
					// received files.
					Intent radio = new Intent(MessageType.TEXT_MESSAGE.getKey());
					radio.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), contactId);
					radio.putExtra(MessageType.TEXT_MESSAGE.getKey(), (Serializable) entry);
					AppInitializer.getLocalBroadcastManager().sendBroadcast(radio);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ErrorLogger.log(new Exception(resultData.getString("rr")));
			} else if (resultCode == 82) {
				stopSelf();
			}
		}
	}
}
