/*
 * Posts chat notifications that open ChatActivity for a user. showMessage builds title and text
 * from the contact name or raw user id, postNotification gives each key a stable notification id
 * so a later post for that key replaces the shown notification, and buildNotification sets lights,
 * vibration, sound and the tap intent. The id map and counter are static and shared across all
 * calls.
 */
package org.garvovia.fon.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.contact.PhoneContacts;
import org.garvovia.fon.util.AppLinks;

public class NotificationHelper {

	/**
	 * Next id for a new key: starts at 0 and rises by one per new key.
	 */
	private static AtomicInteger nextId = new AtomicInteger();

	private static Hashtable<String, Integer> notifiedIds;

	/** The channel every message notification is posted on (API 26+). */
	private static final String CHANNEL_ID = "messages";

	private static NotificationCompat.Builder buildNotification(final Context context, String title,
			String message, Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message);
		builder.setLights(Color.YELLOW, 1000, 1000);

		// Android reads this array as alternating wait and vibrate durations in milliseconds,
		// starting with a wait.
		final long[] vibratePattern = new long[] { 0x64, 0xc8, 0x12c, 0x190,
				0x1f4, 0x190, 0x12c, 0xc8, 0x190, };
		builder.setVibrate(vibratePattern);

		builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		builder.setAutoCancel(true);
		// The notification is dismissed when tapped, and reposts under the same id do not alert
		// again.
		builder.setOnlyAlertOnce(true);
		setContentIntent(builder, intent, context);
		return builder;
	}

	private static void postNotification(Context context, Intent intent, String title,
			String message, String id) {
		if (notifiedIds == null)
			notifiedIds = new Hashtable<String, Integer>();

		NotificationCompat.Builder builder = buildNotification(context, title,
				message, intent);
		// reuse the notification id already given to this key
		int notifyId;
		if (notifiedIds.containsKey(id)) {
			notifyId = notifiedIds.get(id).intValue();
		} else {
			// Example: the first new key gets 0 and the second 1; notify with a reused id updates
			// that notification rather than adding one.
			notifyId = nextId.getAndIncrement();
			notifiedIds.put(id, notifyId);
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; recreating one with the same id does not add a second
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"Messages", NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(notifyId, builder.build());
	}

	public static void showMessage(Context context, String message,
			String userID) {
		Intent chatIntent = new Intent(context, ChatActivity.class);
		chatIntent.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), userID);
		// Falls back to the raw user id when lookupName returns null; the text reads name, colon,
		// message with no space between.
		String name = PhoneContacts.lookupName(userID);
		if (name == null) {
			name = userID;
		}
		postNotification(context, chatIntent, "New message from " + name, name + ":"
				+ message, userID);
	}

	private static void setContentIntent(NotificationCompat.Builder builder,
			Intent intent, Context context) {
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	/**
	 * This only forgets the key's id, so a later postNotification for that key takes a fresh id from
	 * nextId. A null map means nothing was ever notified.
	 */
	public static void cancelNotification(String id) {
		if (notifiedIds == null) {
			return;
		}
		if (notifiedIds.containsKey(id)) {
			notifiedIds.remove(id);
		}
	}

}
