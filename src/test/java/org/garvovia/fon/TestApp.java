package org.garvovia.fon;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hosts.MainServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, with every server setting pointed at this machine. */
public final class TestApp {

	/** The one directory server stand-in of the run: MainConnection connects once per process. */
	private static MainServer mainServer;

	/** Records the app's broadcasts for the test that called record last. */
	private static BroadcastReceiver recorder;

	private TestApp() {
	}

	/**
	 * Start the directory server stand-in on a free port once per run, and point the setting at it
	 * (call before start).
	 */
	public static MainServer mainServer() throws IOException {
		if (mainServer == null) {
			mainServer = MainServer.start(0);
		}
		setting(PrefKey.MAINSERVER_KEY.toString(), "127.0.0.1:" + mainServer.getPort());
		return mainServer;
	}

	/**
	 * Store a setting the way a user's settings are kept; read at the next start.
	 */
	public static void setting(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/**
	 * Start MainActivity (the whole start-up) for the given user; the directory server and the web
	 * services point at this machine (a closed port unless the test says otherwise).
	 */
	public static MainActivity start(String userId) {
		setting(MainActivity.USERID_PREF, userId);
		for (String[] closed : new String[][] { { PrefKey.MAINSERVER_KEY.toString(), "127.0.0.1:1" },
				{ PrefKey.WEBHOST_KEY.toString(), "http://127.0.0.1:1" } }) {
			if (!PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains(closed[0])) {
				setting(closed[0], closed[1]);
			}
		}
		UserSession.setUserId(userId);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Put a contact at the address (null for none) into the registry, as the start-up loads one.
	 */
	public static SmsContact contact(String userId, String ip) {
		SmsContact contact = new SmsContact();
		contact.setNormalized(userId);
		contact.setIpAddress(ip);
		ContactRegistry.getContactTable().put(userId, contact);
		return contact;
	}

	/**
	 * Record the app's local broadcasts of these actions, in the order they come, in place of the
	 * recording of an earlier call.
	 * @return the broadcasts received
	 */
	public static List<Intent> record(String... actions) {
		final List<Intent> received = new Vector<Intent>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		if (recorder != null) {
			AppInitializer.getLocalBroadcastManager().unregisterReceiver(recorder);
		}
		recorder = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		};
		AppInitializer.getLocalBroadcastManager().registerReceiver(recorder, filter);
		return received;
	}

	/** The views of the type under the view, itself included, in screen order. */
	public static <T> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** The first view of the type under the view with the text (any, if null), or null. */
	public static <T> T find(View view, Class<T> type, String text) {
		for (T found : views(view, type)) {
			if (text == null || text.equals(((TextView) found).getText().toString())) {
				return found;
			}
		}
		return null;
	}

	/** Run what is posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Wait, running the main thread meanwhile, until the condition holds or the time is up.
	 * @return whether it holds
	 */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
