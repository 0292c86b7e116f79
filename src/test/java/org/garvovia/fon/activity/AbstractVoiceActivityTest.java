package org.garvovia.fon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Hashtable;

import org.garvovia.fon.TestApp;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.message.RingMessage;
import org.garvovia.fon.util.AppLinks.IntentKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call hooks of the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class AbstractVoiceActivityTest {

	/**
	 * The contact rings while its chat shows: the call screen opens for an incoming call from the
	 * caller's address.
	 */
	@Test
	public void ringOpensCallScreenForCallersAddress() throws Exception {
		TestApp.start("b4user3");
		Contact<?> peer = new Contact<>();
		peer.setNumber("b4peer5");
		peer.setIpAddress("127.0.0.5");
		Hashtable<String, Contact> reply = new Hashtable<>();
		reply.put("b4peer5", peer);
		ContactRegistry.noOpRestore(reply);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra(IntentKey.USERID_KEY.toString(), "b4peer5")).setup().get();

		RingMessage ring = new RingMessage("b4peer5");
		ring.setIp("127.0.0.5");
		ring.process(chat);
		TestApp.idle();

		Intent started;
		do {
			started = shadowOf(chat).getNextStartedActivity();
		} while (!CallActivity.class.getName().equals(started.getComponent().getClassName()));
		assertEquals("127.0.0.5", started.getStringExtra(IntentKey.IP_KEY.toString()));
		assertTrue(started.getBooleanExtra("inc", false));
	}
}
