package org.garvovia.fon.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import hosts.WebServices;
import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.activity.VRSceneActivity;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.receiver.NetworkChangeReceiver;
import org.garvovia.fon.q.translation.SlangTranslator;
import org.garvovia.fon.q.translation.Translator;
import org.garvovia.fon.util.AppLinks.IntentKey;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The jobs that reach web hosts (uploads, translation, the public address check), with the
 * setting pointed at the stand-in on this machine; the contact's address is this machine, so the
 * app's own listener takes what is sent to it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebHostTest {

	private static WebServices web;

	@BeforeClass
	public static void startWeb() throws Exception {
		web = WebServices.start(0);
	}

	@AfterClass
	public static void stopWeb() {
		web.close();
	}

	/** Start the app, then point its web requests at the stand-in. */
	private static void start(String userId) {
		TestApp.start(userId);
		Preferences.putValue(PrefKey.WEBHOST_KEY, "http://127.0.0.1:" + web.getPort());
	}

	/** A scene's local background is uploaded; the peer gets the address that serves it. */
	@Test
	public void sceneBackgroundReachesThePeerAsAnAddressTheHostServes() throws Exception {
		start("b9user1");
		TestApp.contact("b9peer1", "127.0.0.1");
		List<Intent> received = TestApp.record(MessageType.GESTURE_MESSAGE.getKey());
		File background = new File(Files.createTempDirectory("b9").toFile(), "b9bg.png");
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3 };
		Files.write(background.toPath(), image);

		Intent open = new Intent(RuntimeEnvironment.getApplication(), VRSceneActivity.class)
				.putExtra(IntentKey.USERID_KEY.toString(), "b9peer1");
		VRSceneActivity scene = Robolectric.buildActivity(VRSceneActivity.class, open).setup().get();
		scene.bg = background.getPath();
		scene.sendSelection();

		assertTrue(TestApp.waitFor(() -> !received.isEmpty(), 5000));
		Intent intent = received.get(0);
		assertEquals("b9user1", intent.getStringExtra(IntentKey.USERID_KEY.toString()));
		String script = ((ScriptEntry) intent.getSerializableExtra(MessageType.GESTURE_MESSAGE.getKey())).toScript();
		Matcher address = Pattern.compile("http://127\\.0\\.0\\.1:" + web.getPort() + "/files/[^']+").matcher(script);
		assertTrue(script, address.find());
		File served = new File(background.getParentFile(), "served");
		try (InputStream in = new URL(address.group()).openStream()) {
			Files.copy(in, served.toPath());
		}
		assertArrayEquals(image, Files.readAllBytes(served.toPath()));
	}

	/** A contact whose language is Spanish gets the text translated (Apertium's answer). */
	@Test
	public void textToASpanishContactGoesOutTranslated() throws Exception {
		start("b9user2");
		Preferences.putValue(PrefKey.TRANSLOCALE_KEY, "en");
		TestApp.contact("b9peer2", "127.0.0.1").setLangCode("es");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra(IntentKey.USERID_KEY.toString(), "b9peer2");
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		TestApp.find(screen.get().getWindow().getDecorView(), EditText.class, null).setText("Hello my friend");
		screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.send));

		assertTrue(TestApp.waitFor(() -> !ChatDatabase.getMessages("b9peer2").isEmpty(), 5000));
		screen.pause().stop().destroy();
		assertEquals("Hola mi amigo", ChatDatabase.getMessages("b9peer2").get(0).getContent());
	}

	/** A pair Apertium is not asked for: the script host knows no such script, so the next services answer. */
	@Test
	public void otherPairsFallBackPastTheUnknownScript() throws Exception {
		start("b9user5");
		assertEquals("Bon nuit, mon ami", Translator.translate("Good night, my friend", "en", "fr"));
	}

	/** Slang rewrites a two-word phrase only where it stands as whole words. */
	@Test
	public void slangRewritesWholePhrasesOnly() {
		assertEquals("his notez ", SlangTranslator.toSlang("His notes"));
	}

	/**
	 * A network that comes back is checked through the public address host (5 s after the event,
	 * the receiver's own delay), and the app counts itself online.
	 */
	@Test
	public void networkComesBackThroughTheAddressCheck() throws Exception {
		start("b9user3");
		List<ConnectivityManager.NetworkCallback> callbacks = new Vector<ConnectivityManager.NetworkCallback>(shadowOf(
				(ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks());
		if (NetworkChangeReceiver.isOnline()) {
			// the check when the class loaded found a network: lose it first
			Preferences.putValue(PrefKey.WEBHOST_KEY, "http://127.0.0.1:1");
			callbacks.get(0).onLost(null);
			assertTrue(TestApp.waitFor(() -> !NetworkChangeReceiver.isOnline(), 8000));
			Preferences.putValue(PrefKey.WEBHOST_KEY, "http://127.0.0.1:" + web.getPort());
		}
		callbacks.get(0).onAvailable(null);
		assertTrue(TestApp.waitFor(() -> NetworkChangeReceiver.isOnline(), 8000));
	}
}
