/*
 * Runs peer traffic from the app to itself, since the peer address is this machine. Each test
 * starts the app under its own user id and records broadcasts of chosen types into received, and
 * next() takes them out by type. The tests cover a call's ring and hang-up, the socket pool
 * keeping one host's ports apart, a file stored and acknowledged, and a pool reset after the
 * network is lost.
 */
package org.garvovia.fon.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;

import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import hosts.WebServices;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.CallActivity;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.AddAudioFileEntry;
import org.garvovia.fon.entry.FileEntry;
import org.garvovia.fon.message.ChatTextMessage;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.receiver.NetworkChangeReceiver;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppLinks.IntentKey;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Messages (TCP 16120) and files (TCP 21237) between peers: the peer is this machine, so the app
 * started here also receives what it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerConnectionTest {

	/** The broadcasts of the recorded types, in the order they came. */
	private List<Intent> received;

	/** Waits for a broadcast of the given type, whatever came before it, and takes it. */
	private Intent next(final MessageType type) throws Exception {
		// The lambda cannot assign a local variable, so the match is passed out through this
		// one-slot array.
		final Intent[] found = new Intent[1];
		assertTrue(type.getKey(), TestApp.waitFor(() -> {
			for (Intent intent : received) {
				// The whole list is scanned because broadcasts of other recorded types may arrive
				// first. remove returns true only if the intent was still listed, and taking it
				// out stops a later next() from returning it again.
				if (type.getKey().equals(intent.getAction()) && received.remove(intent)) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		}, 5000));
		return found[0];
	}

	@Test
	public void aCallRingsThePeerAndHangsUpUnderTheCallersId() throws Exception {
		TestApp.start("b5user3");
		received = TestApp.record(MessageType.RING_MESSAGE.getKey(), MessageType.HANGUP_MESSAGE.getKey());
		Intent call = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
				.putExtra(IntentKey.IP_KEY.toString(), "127.0.0.1").putExtra("inc", false);
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();
		// The ring comes back from this machine carrying the caller's own id, b5user3.
		assertEquals("b5user3", next(MessageType.RING_MESSAGE).getStringExtra(IntentKey.USERID_KEY.toString()));

		ViewGroup layout = screen.findViewById(R.layout.activity_call);
		// The test clicks the layout's last child as the hang-up control, then expects the hang-up
		// under the caller's id and the screen finishing.
		layout.getChildAt(layout.getChildCount() - 1).performClick();
		assertEquals("b5user3", next(MessageType.HANGUP_MESSAGE).getStringExtra(IntentKey.USERID_KEY.toString()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPeerAndTheServerOnOneHostGetSocketsOfTheirOwn() throws Exception {
		int port = TestApp.mainServer().getPort();
		TestApp.start("b5user4");
		// Both sockets go to 127.0.0.1. The pool must still give the main server's port and port
		// 16120 separate sockets, and must hand back the same open socket when 16120 is asked for
		// again.
		Socket server = SocketPool.getSocket("127.0.0.1", port);
		Socket peer = SocketPool.getSocket("127.0.0.1", 16120);
		assertNotSame(server, peer);
		assertEquals(16120, peer.getPort());
		assertTrue(SocketPool.getSocket("127.0.0.1", 16120) == peer && !peer.isClosed());
	}

	@Test
	public void aFileSentToAContactIsStoredShownAndAcknowledged() throws Exception {
		TestApp.start("b5user5");
		received = TestApp.record(MessageType.TEXT_MESSAGE.getKey(), MessageType.SUCCESS_RECIEVED_MESSAGE.getKey());
		// the contact is this user on this machine
		SmsContact self = TestApp.contact("b5user5", "127.0.0.1");
		File clip = new File(Files.createTempDirectory("b5").toFile(), "b5clip.wav");
		// All bytes are zero except the last, so a stored copy that is cut short or padded fails
		// the byte comparison.
		byte[] content = new byte[7000];
		content[6999] = 9;
		Files.write(clip.toPath(), content);

		// The entry's message id 77 must come back in the SUCCESS_RECIEVED broadcast after the
		// file is received.
		self.getSender().sendFileEntry(RuntimeEnvironment.getApplication(), self,
				new AddAudioFileEntry(new Date(), "b5user5", "b5user5", 1, "b5user5", 77L, clip.getPath(), "loc "));
		Intent shown = next(MessageType.TEXT_MESSAGE);
		// The received file is stored under its own name in the sender's MediaCache directory. The
		// shown entry must point to that stored path.
		File stored = new File(MediaCache.getDirFor("b5user5"), "b5clip.wav");
		assertEquals(stored.getPath(), ((FileEntry) shown.getSerializableExtra(MessageType.TEXT_MESSAGE.getKey())).getFilePath());
		assertArrayEquals(content, Files.readAllBytes(stored.toPath()));
		assertEquals(77L, next(MessageType.SUCCESS_RECIEVED_MESSAGE).getLongExtra(IntentKey.MESSAGEID_KEY.toString(), 0));
	}

	/**
	 * The network is lost after a contact's text came in on a pooled socket: the reset ends though
	 * the closing reader drops its contact's sockets from the pool, and the next send opens a new one.
	 */
	@Test
	public void aNetworkLostAfterAContactsTextResetsThePool() throws Exception {
		WebServices web = WebServices.start(0);
		TestApp.setting(PrefKey.WEBHOST_KEY.toString(), "http://127.0.0.1:" + web.getPort());
		TestApp.start("b5user6");
		received = TestApp.record(MessageType.TEXT_MESSAGE.getKey());
		TestApp.contact("b5user6", "127.0.0.1");
		ServerSocket far = new ServerSocket(0);
		// This socket is pooled for the far port. far.accept() gives its other end, through which
		// the test writes a chat text as if it came from the contact.
		Socket pooled = SocketPool.getSocket("127.0.0.1", far.getLocalPort());
		PrintStream contact = new PrintStream(far.accept().getOutputStream(), true, "UTF-8");
		contact.println(ChatTextMessage.create("b5user6", "hi", 1, "", "", 0, "", "hi", "", 60L, System.currentTimeMillis()));
		next(MessageType.TEXT_MESSAGE);
		ConnectivityManager phone = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// no mobile data either, so without an address the app has none to fall back on
		shadowOf(phone).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		// The first registered network callback is driven by hand. onAvailable must make the app
		// report online within 8 s.
		ConnectivityManager.NetworkCallback network = shadowOf(phone).getNetworkCallbacks().iterator().next();
		network.onAvailable(null);
		assertTrue(TestApp.waitFor(() -> NetworkChangeReceiver.isOnline(), 8000));

		Preferences.putValue(PrefKey.WEBHOST_KEY, "http://127.0.0.1:1");
		// A known local address is set before the loss, so its clearing shows that the reset has
		// ended.
		UserSession.setLocalAddress("b5user6-address");
		network.onLost(null);
		// the receiver clears the address once the reset has ended
		assertTrue(TestApp.waitFor(() -> UserSession.getLocalAddress() == null, 10000));
		Socket fresh = SocketPool.getSocket("127.0.0.1", far.getLocalPort());
		// The reset closed the old pooled socket. A new request to the same port must open a
		// different, open socket.
		assertTrue(pooled.isClosed() && fresh != pooled && !fresh.isClosed());
		far.close();
		web.close();
	}
}
