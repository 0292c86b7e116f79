package org.garvovia.fon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import hosts.MainServer;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does, with every server setting pointed at this machine. */
public final class TestApp {

	/** The one directory server stand-in of the run: MainConnection connects once per process. */
	private static MainServer mainServer;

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
		org.garvovia.fon.session.UserSession.setUserId(userId);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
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
