package org.garvovia.fon.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.response.ResponseDispatcher;
import org.garvovia.fon.message.response.ResponseType;
import org.garvovia.fon.util.AppLinks.IntentKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The directory server's jobs through MainConnection, against the stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MainConnectionTest {

	/** The replies broadcast by ResponseDispatcher, in the order they came. */
	private List<Intent> replies;

	/** Starts the app for the user against the stand-in, and listens to the replies. */
	private MainActivity start(String userId) throws Exception {
		TestApp.mainServer();
		MainActivity app = TestApp.start(userId);
		replies = TestApp.record(Arrays.stream(ResponseType.values()).map(ResponseType::getCode).toArray(String[]::new));
		return app;
	}

	/** Waits for the next reply, which must be of the given type. */
	private Intent reply(final ResponseType type) throws Exception {
		assertTrue(type.getCode(), TestApp.waitFor(() -> !replies.isEmpty(), 5000));
		Intent intent = replies.remove(0);
		assertEquals(type.getCode(), intent.getAction());
		return intent;
	}

	@Test
	public void registerThenLogInWithTheRightPasswordOnly() throws Exception {
		start("b5user1");
		MainConnection.getInstance().register("b5user1", "pw1", "Ann", "");
		assertEquals(13, reply(ResponseType.NEW_ACCOUNT).getIntExtra("s", 0));
		MainConnection.getInstance().login("b5user1", "wrong");
		assertTrue(reply(ResponseType.CONTACTS).getIntExtra("s", 13) != 13);
		MainConnection.getInstance().login("b5user1", "pw1");
		assertEquals(13, reply(ResponseType.CONTACTS).getIntExtra("s", 0));
		// a login success, as the server may also send it
		ResponseDispatcher.dispatch("sls\u206913\u001a", RuntimeEnvironment.getApplication());
		assertEquals(13, reply(ResponseType.LOGINSUCCESS).getIntExtra("s", 0));
	}

	@Test
	public void aUserFoundBySearchIsAddedFromItsRowAndRestoredAtLogIn() throws Exception {
		final MainActivity app = start("b5user2");
		MainConnection.getInstance().register("b5peer1", "pw2", "Bob", "");
		reply(ResponseType.NEW_ACCOUNT);
		MainConnection.getInstance().register("b5user2", "pw3", "Cid", "");
		reply(ResponseType.NEW_ACCOUNT);
		MainConnection.getInstance().searchContact("b5user2", "b5peer1", 0, "b5peer1", "");
		List<Profile> found = (List<Profile>) reply(ResponseType.SEARCH_CONTACT).getSerializableExtra("scr");
		assertEquals(1, found.size());
		assertEquals("b5peer1", found.get(0).getNormalized());
		assertEquals("127.0.0.1", found.get(0).getIpAddress());

		// the reply is shown as rows, the found user's with an add button
		final String add = app.getString(R.string.add_contact);
		assertTrue(TestApp.waitFor(() -> TestApp.find(app.getWindow().getDecorView(), Button.class, add) != null, 5000));
		TestApp.find(app.getWindow().getDecorView(), Button.class, add).performClick();
		assertEquals(13, reply(ResponseType.ADDCONTACT).getIntExtra("s", 0));
		MainConnection.getInstance().login("b5user2", "pw3");
		assertEquals(13, reply(ResponseType.CONTACTS).getIntExtra("s", 0));
		assertEquals("Bob", ContactRegistry.findContact("b5peer1").getDisplayName());
	}

	/** A login from the form tells each contact with an address, here this machine, that the user is online. */
	@Test
	public void aLogInSendsOnlineToTheContactsWithAnAddress() throws Exception {
		MainActivity app = start("b5user6");
		TestApp.contact("b5peer6", "127.0.0.1");
		List<Intent> online = TestApp.record(MessageType.ONLINE_MESSAGE.getKey());
		TestApp.views(app.getWindow().getDecorView(), EditText.class).get(1).setText("pw6");
		TestApp.find(app.getWindow().getDecorView(), Button.class, app.getString(R.string.login)).performClick();
		assertTrue(TestApp.waitFor(() -> !online.isEmpty(), 5000));
		assertEquals("b5user6", online.get(0).getStringExtra(IntentKey.USERID_KEY.toString()));
	}
}
