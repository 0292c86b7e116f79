package org.garvovia.fon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.garvovia.fon.TestApp;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.message.response.ResponseDispatcher;
import org.garvovia.fon.s.widget.ContactItemView;
import org.garvovia.fon.util.RequestStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start as the launcher runs it, and the login reply shown on the screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String FIELD = "\u001d";

	/**
	 * The start-up sets the parts going: the stored contacts are loaded, each with its row, the
	 * peer listeners take connections, and the receiver hands a server reply to the screen now
	 * showing.
	 */
	@Test
	public void startListensAndShowsStoredContactsAndReplies() throws Exception {
		TestApp.start("b4user1");
		SmsContact stored = contact("b4peer1");
		stored.setStatus(RequestStatus.ACCEPTED);
		stored.setIpAddress("127.0.0.1");
		ChatDatabase.saveContacts(Arrays.asList(stored, contact("b4peer2")));
		MainActivity activity = TestApp.start("b4user1");
		assertEquals(new HashSet<>(Arrays.asList("b4peer1", "b4peer2")), new HashSet<>(rows(activity)));
		assertEquals("127.0.0.1", ContactRegistry.findContact("b4peer1").getIpAddress());
		assertEquals(Integer.valueOf(RequestStatus.ACCEPTED.getCode()), ContactRegistry.findContact("b4peer1").getStatus());
		new Socket("127.0.0.1", 16120).close();
		new Socket("127.0.0.1", 21237).close();

		ResponseDispatcher.dispatch("scr\u206913\u001ab4peer3" + FIELD + "b4peer3" + FIELD + "Three" + FIELD + "127.0.0.3" + FIELD + "1", activity);
		TestApp.idle();
		// the search results above the contacts
		assertEquals(3, rows(activity).size());
		assertEquals("b4peer3", rows(activity).get(0));
		assertTrue(texts(activity).contains("Three\nb4peer3"));
	}

	/**
	 * A refused login shows its code and the form again; at the next start the accepted one shows
	 * on the new screen, with the user and the contacts the reply restored.
	 */
	@Test
	public void loginReplyShowsFailureThenSuccess() throws Exception {
		TestApp.setting(MainActivity.PASSWORD_PREF, "secret");
		MainActivity first = TestApp.start("b4user2");
		reply(first, "src\u206916\u001a", "Login failed (16)");
		assertTrue(texts(first).contains("b4user2"));

		MainActivity activity = TestApp.start("b4user2");
		reply(activity, "src\u206913\u001ab4peer4" + FIELD + "b4peer4" + FIELD + "Four" + FIELD + "0" + FIELD + "2\u001c", "Logged in as b4user2");
		assertTrue(!texts(activity).contains("b4user2"));
		assertEquals(Arrays.asList("b4peer4"), rows(activity));
	}

	/** The row of a contact saved by hand (SMS only) opens its chat with the invitation; OK sends it. */
	@Test
	public void smsOnlyContactsChatOffersTheInvitation() throws Exception {
		TestApp.start("b4user3");
		ChatDatabase.saveContact(contact("15551230025"));
		MainActivity activity = TestApp.start("b4user3");
		TestApp.find(activity.getWindow().getDecorView(), ContactItemView.class, null).performClick();
		Intent chat = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		assertEquals("This contact does not run the app", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(TestApp.find(dialog.getWindow().getDecorView(), TextView.class, "Send an invitation to 15551230025") != null);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
		assertEquals("15551230025", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Fon b4user3", shadowOf(sms).getLastSentTextMessageParams().getText());
	}

	/**
	 * Play the server's reply as the reader dispatches it, until the screen shows the text (the
	 * start-up registers its login receiver on the login thread).
	 */
	private static void reply(final MainActivity activity, final String line, final String text) throws Exception {
		assertTrue(text, TestApp.waitFor(() -> {
			ResponseDispatcher.dispatch(line, activity);
			TestApp.idle();
			return texts(activity).contains(text);
		}, 5000));
	}

	private static SmsContact contact(String userId) {
		SmsContact contact = new SmsContact();
		contact.setNormalized(userId);
		contact.setDisplayName(userId);
		return contact;
	}

	/** The user ids of the contact rows shown, in screen order. */
	private static List<String> rows(MainActivity activity) {
		List<String> rows = new ArrayList<>();
		for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			if (view instanceof ContactItemView) {
				rows.add(((ContactItemView) view).getUsername());
			}
		}
		return rows;
	}

	/** The texts shown. */
	private static List<String> texts(MainActivity activity) {
		List<String> texts = new ArrayList<>();
		for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	private static List<View> shown(View view, List<View> views) {
		if (view.getVisibility() == View.VISIBLE) {
			views.add(view);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				shown(((ViewGroup) view).getChildAt(i), views);
			}
		}
		return views;
	}
}
