package org.garvovia.fon.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Random;

import org.garvovia.fon.TestApp;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.message.response.ContactsResponse;
import org.garvovia.fon.phone.PhoneNumberHelper;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.RequestStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The contact registry, the media files and the phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/** The contacts of a login reply (src) are restored into the registry and saved. */
	@Test
	public void serverReplyRestoresContacts() {
		TestApp.start("b1user2");
		ContactsResponse reply = new ContactsResponse();
		reply.parse("13\u001a+36 20 5551234\u001d+36 20 5551234\u001dPeer Two\u001d1700000000000\u001d1\u001c");
		ContactRegistry.restoreContacts(reply.getContacts());

		SmsContact contact = ContactRegistry.findContact("36205551234");
		assertEquals("Peer Two", contact.getDisplayName());
		assertEquals(Long.valueOf(1700000000000L), contact.getLastOnline());
		assertEquals(Integer.valueOf(RequestStatus.PENDING.getCode()), contact.getStatus());
		assertEquals(Integer.valueOf(RequestStatus.PENDING.getCode()), ChatDatabase.getContacts().get("36205551234").getStatus());
		// the own profile that may follow the contacts, with no address and not marked online
		ContactsResponse own = new ContactsResponse();
		own.parse("13\u001a\u001ab1user2\u001db1user2\u001dMe\u001d\u001d");
		assertEquals("Me", own.getProfile().getDisplayName());
	}

	/** Noise fills the LZW table, so the codes widen to 12 bits and the table is cleared. */
	@Test
	public void gifDecodesBackWithFrameSize() throws Exception {
		TestApp.start("b1user3");
		int[] pixels = new int[200 * 150];
		Random random = new Random(1);
		for (int i = 0; i < pixels.length; i++) {
			// colours of the GIF's own palette come back exactly
			pixels[i] = Color.rgb(random.nextInt(8) * 255 / 7, random.nextInt(2) * 255, random.nextInt(4) * 255 / 3);
		}
		Bitmap noise = Bitmap.createBitmap(pixels, 200, 150, Bitmap.Config.ARGB_8888);
		Bitmap blue = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		String path = MediaCache.saveGif(Arrays.asList(noise, blue), "b1peer3", 200, 150);
		Bitmap decoded = BitmapFactory.decodeFile(path);
		assertEquals(200, decoded.getWidth());
		assertEquals(150, decoded.getHeight());
		int[] read = new int[pixels.length];
		decoded.getPixels(read, 0, 200, 0, 0, 200, 150);
		assertArrayEquals(pixels, read);
	}

	@Test
	public void normalizeNumberGivesInternationalDigits() {
		String country = UserSession.getCountryCode();
		UserSession.setCountryCode("DE");
		try {
			assertEquals("4915123456789", PhoneContacts.normalizeNumber("+49 151 23456789"));
			assertEquals("4915123456789", PhoneContacts.normalizeNumber("0151 23456789"));
			try {
				PhoneContacts.normalizeNumber("12");
				fail();
			} catch (NumberFormatException expected) {
				assertTrue(expected.getMessage().contains("12"));
			}
			// read from a SIM whose country is not in the table, such a number is kept as it is
			Context context = RuntimeEnvironment.getApplication();
			ShadowTelephonyManager phone = shadowOf(context.getSystemService(TelephonyManager.class));
			phone.setLine1Number("12");
			phone.setSimCountryIso("");
			assertEquals("12", PhoneNumberHelper.getPhoneNumber(context));
		} finally {
			UserSession.setCountryCode(country);
		}
	}
}
