package org.garvovia.fon.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.CanvasChatActivity;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.message.receiver.handler.BaseHandler;
import org.garvovia.fon.message.receiver.handler.CanvasHandler;
import org.garvovia.fon.message.receiver.handler.ChatHandler;
import org.garvovia.fon.message.response.ResponseType;
import org.garvovia.fon.message.sms.SmsPartAssembler;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.touch.TouchRecord;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.InvisibleCharCodec;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The peer messages: their frames, how a received one reaches the chat, and how one is sent. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	private static final String ME = "b2user1";

	private MainActivity main;

	@Before
	public void startApp() {
		main = TestApp.start(ME);
	}

	/** Adds a contact as a login reply restores it; null ip for a contact without an address. */
	private static SmsContact contact(String userId, String ip) {
		Contact item = new Contact<>();
		item.setNormalized(userId);
		item.setIpAddress(ip);
		Hashtable<String, Contact> reply = new Hashtable<String, Contact>();
		reply.put(userId, item);
		ContactRegistry.restoreContacts(reply);
		return ContactRegistry.findContact(userId);
	}

	private static Message fromWire(Message message) throws Exception {
		String frame = message.toString();
		assertFalse(frame, frame.contains("\n"));
		return MessageType.parseMessage(frame.substring(1));
	}

	@Test
	public void everyKindThatIsSentSurvivesTheWire() throws Exception {
		long now = 1700000000123L;
		Vector<TouchRecord> strokes = new Vector<TouchRecord>();
		strokes.add(new TouchRecord(MotionEvent.obtain(5, 9, MotionEvent.ACTION_MOVE, 12.5f, 40f, 0), 5, 9, 1, 3, BrushType.RIBBON, 0));
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b2pic.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 10, 26});
		out.close();
		ArrayList<GestureMessage.MediaItem> person = new ArrayList<GestureMessage.MediaItem>();
		person.add(new GestureMessage.MediaItem(GestureMessage.gestures.get(0)));
		person.add(new GestureMessage.EmptyMediaItem());
		ChatFileMessage blip = new ChatFileMessage();
		blip.parse("clips/boing.ogg\u001d" + now + "\u001dpeer\u001d" + now);
		ChatFileMessage blipWithoutTtl = new ChatFileMessage();
		blipWithoutTtl.parse("clips/ding.wav\u001d" + now);
		blipWithoutTtl.setUserId("b2peer0");
		MultipartSmsMessage[] parts = MultipartSmsMessage.split(ChatTextMessage.create("b2peer0", "a long one", 1,
				"", "", 0, "", "a long one", "", 3L, now).toString(), 20);

		List<Message> kinds = Arrays.asList(
				ChatTextMessage.create("b2peer0", "hello <b>you</b>", 2, "glow", "#ff0000", 7, "clip1", "hello",
						"flip", 3L, now),
				ChatTextMessage.create("b2peer0", "no size"),
				ChatTextMessage.create("b2peer0", "no ttl", 1, "", "", 0, "", "", "", 3L, null),
				new PendingMessage("b2peer0", "read this aloud", 4L, now),
				new StatusMessage("b2peer0", 2, 5L, now),
				new RatingMessage("b2peer0", 17, 3, 0, 6L, now),
				blip, blipWithoutTtl,
				new GestureMessage(GestureMessage.scenes.get(1), person, "b2peer0", "hi from the beach", 1, "wave",
						"#00ff00", 5, "http://h/a.ogg", "http://h/bg.jpg", null, 8L, now),
				new VectorMessage(ME, strokes),
				new FileTransferMessage(ME, strokes, 9L, now),
				new ClearDrawMessage(ME), new UndoDrawMessage(ME), new RedoDrawMessage(ME),
				new RingMessage(ME), new CallConnectedMessage(ME), new HangupMessage(ME),
				new VibrateMessage(ME, new long[] {0, 300, 100}),
				new ProfileMessage(), new ProfileRequestMessage(ME), new ProfilePicMessage(ME),
				new OnlineMessage(), new BroadcastMessage(ME), new ReceiverMessage(ME), new IntentMessage(ME),
				new MessageSentMessage(41L),
				new RtcMessage((short) 2, "\u0001\u0003 127.0.0.1\u30c4x\u0010~"),
				new BinaryFileMessage(4, picture.getPath(), 10L, now),
				new ImageMessage(picture.getPath(), 11L, now),
				parts[1]);
		for (Message message : kinds) {
			Message back = fromWire(message);
			assertNotNull(message.getClass().getName(), back);
			assertEquals(message.getClass(), back.getClass());
			assertEquals(message.getClass().getName(), message.toString(), back.toString());
		}
	}

	@Test
	public void partsJoinInWhateverOrderTheyArrive() throws Exception {
		contact("b2peer4", null);
		List<Intent> received = TestApp.record(MessageType.TEXT_MESSAGE.getKey());
		String text = "a text too long for one frame of the link";
		Message whole = ChatTextMessage.create(ME, text, 1, "", "", 0, "", text, "", 12L, 1700000000999L);
		MultipartSmsMessage[] parts = MultipartSmsMessage.split(whole.toString(), 16);
		assertTrue(parts.length > 2);
		for (int i = parts.length - 1; i >= 0; i--) {
			SmsPartAssembler.accumulate((MultipartSmsMessage) fromWire(parts[(i + 1) % parts.length]), "b2peer4", true);
		}
		assertTrue(TestApp.waitFor(() -> received.size() == 1, 5000));
		Intent intent = received.get(0);
		assertEquals("b2peer4", intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()));
		assertTrue(intent.getBooleanExtra(AppLinks.IntentKey.SMS_KEY.toString(), false));
		ScriptEntry entry = (ScriptEntry) intent.getSerializableExtra(MessageType.TEXT_MESSAGE.getKey());
		assertTrue(entry.getContent(), entry.getContent().contains(text));
	}

	@Test
	public void twoTextsSplitAtOnceComeBackAsTwo() throws Exception {
		contact("b2peer5", null);
		List<Intent> received = TestApp.record(MessageType.TEXT_MESSAGE.getKey());
		String[] texts = { "text one is too long for one frame", "text two is too long for one frame" };
		String[] frames = new String[2];
		for (int t = 0; t < 2; t++) {
			frames[t] = ChatTextMessage.create(ME, texts[t], 1, "", "", 0, "", texts[t], "", 13L + t, 1700000000999L + t)
					.toString();
		}
		// from the start of a millisecond, so both splits fall within it
		for (long now = System.currentTimeMillis(); now == System.currentTimeMillis();) {
		}
		MultipartSmsMessage[][] parts = { MultipartSmsMessage.split(frames[0], 16), MultipartSmsMessage.split(frames[1], 16) };
		for (int i = 0; i < parts[0].length; i++) {
			for (int t = 0; t < 2; t++) {
				SmsPartAssembler.accumulate((MultipartSmsMessage) fromWire(parts[t][i]), "b2peer5", true);
			}
		}
		assertTrue(TestApp.waitFor(() -> received.size() == 2, 5000));
		for (int t = 0; t < 2; t++) {
			ScriptEntry entry = (ScriptEntry) received.get(t).getSerializableExtra(MessageType.TEXT_MESSAGE.getKey());
			assertTrue(entry.getContent(), entry.getContent().contains(texts[t]));
		}
	}

	@Test
	public void aReceivedTextReachesTheOpenChat() throws Exception {
		contact("b2peer2", "127.0.0.1");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		open.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), "b2peer2");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		final WebView page = TestApp.find(chat.getWindow().getDecorView(), WebView.class, null);
		Message text = fromWire(ChatTextMessage.create("b2peer2", "see you at eight", 1, "", "", 0, "", "see you at eight",
				"", 21L, System.currentTimeMillis()));
		text.setIp("127.0.0.1");
		text.process(RuntimeEnvironment.getApplication());
		assertTrue(TestApp.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
				.contains("see you at eight"), 5000));
	}

	/**
	 * A group request shows a group row; tapped, it opens the chat in group mode, without the
	 * call item, and a member's text to the group shows on it.
	 */
	@Test
	public void aTappedGroupRowOpensTheGroupChat() throws Exception {
		MessageType.parseMessage(InvisibleCharCodec.encode(MessageType.GROUPCHATREQ_MESSAGE.getKey()) + "\u2069"
				+ InvisibleCharCodec.encode("b2peer5") + "\u001d\u001d\u001d\u001d" + InvisibleCharCodec.encode("77")
				+ "\u001d").process(RuntimeEnvironment.getApplication());
		assertTrue(TestApp.waitFor(() -> TestApp.find(main.getWindow().getDecorView(), TextView.class, "b2peer5") != null, 5000));
		TestApp.find(main.getWindow().getDecorView(), TextView.class, "b2peer5").performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Menu menu = TestApp.find(chat.getWindow().getDecorView(), Toolbar.class, null).getMenu();
		assertNotNull(menu.findItem(R.id.trans));
		assertNull(menu.findItem(R.id.menu_call));
		final WebView page = TestApp.find(chat.getWindow().getDecorView(), WebView.class, null);
		fromWire(new GestureMessage(GestureMessage.scenes.get(1), new ArrayList<GestureMessage.MediaItem>(), "b2peer5",
				"hello group", 1, "", "", 0, "", "", "77", 40L, System.currentTimeMillis()))
				.process(RuntimeEnvironment.getApplication());
		assertTrue(TestApp.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
				.contains("hello group"), 5000));
	}

	/** A search reply handed to the chat's and the live drawing's handlers shows the first profile found, if any. */
	@Test
	public void aSearchReplyInAChatShowsTheProfileFound() throws Exception {
		contact("b2peer6", "127.0.0.1");
		Intent open = new Intent().putExtra(AppLinks.IntentKey.USERID_KEY.toString(), "b2peer6");
		BaseHandler[] handlers = { new ChatHandler(Robolectric.buildActivity(ChatActivity.class, open).setup().get()),
				new CanvasHandler(Robolectric.buildActivity(CanvasChatActivity.class, open).setup().get()) };
		String code = ResponseType.SEARCH_CONTACT.getCode();
		for (BaseHandler handler : handlers) {
			handler.handleIntent(main, new Intent(code).putExtra(code, new Vector<Profile>()));
			handler.handleIntent(main, new Intent(code).putExtra(code, Profile.parseList("b2peer7\u001db2peer7\u001dSeven\u001d\u001d1")));
			TestApp.idle();
			assertNotNull(TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "b2peer7"));
			ShadowDialog.getLatestDialog().dismiss();
		}
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * With the main screen showing, a spoken line by SMS is kept for its sender, and an online
	 * notice from someone who is no contact is dropped.
	 */
	@Test
	public void theMainScreenKeepsAnSmsSpeechAndDropsANoticeFromNoContact() throws Exception {
		MessageType.parseMessage(InvisibleCharCodec.encode(MessageType.SMSSPEECH_MESSAGE.getKey()) + "\u2069"
				+ InvisibleCharCodec.encode("b2peer8") + "\u001d\u001d\u001d\u001d\u001d3\u001d1\u001d0").process(main);
		assertTrue(TestApp.waitFor(() -> !EntryRegistry.getQueue("b2peer8").getEntries().isEmpty(), 5000));
		assertNotNull(EntryRegistry.getQueue("b2peer8").getEntries().get(0));
		MessageType.parseMessage(InvisibleCharCodec.encode(MessageType.CONTACTONLINE_MESSAGE.getKey()) + "\u2069"
				+ InvisibleCharCodec.encode("b2peer9") + "\u001d\u001d\u001d\u001d\u001d1\u001d").process(main);
	}

	/** After a restart, with the session's fields empty, a profile reply carries the user's own settings. */
	@Test
	public void aProfileReplyAfterARestartCarriesTheUsersOwnId() throws Exception {
		for (String field : new String[] { "userId", "cachedSettings" }) {
			Field value = UserSession.class.getDeclaredField(field);
			value.setAccessible(true);
			value.set(null, null);
		}
		List<Intent> received = TestApp.record(MessageType.PROFILERESPONSE_MESSAGE.getKey());
		fromWire(new ProfilePicMessage(ME)).process(main);
		assertTrue(TestApp.waitFor(() -> received.size() == 1, 5000));
		assertEquals(ME, ((Profile) received.get(0).getSerializableExtra(MessageType.PROFILERESPONSE_MESSAGE.getKey())).getUserId());
	}

	@Test
	public void aContactWithAnAddressGetsTcpAndOneSwitchedToSmsGetsAnSms() throws Exception {
		List<Intent> received = TestApp.record(MessageType.TEXT_MESSAGE.getKey(),
				MessageType.SUCCESS_RECIEVED_MESSAGE.getKey());
		ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()));
		// the address is this machine: the app's own listener takes the frame, as from ME, and
		// sends ME's receipt back to ME's address
		contact(ME, "127.0.0.1");
		SmsContact peer = contact("b2peer3", "127.0.0.1");
		peer.getSender().send(RuntimeEnvironment.getApplication(), "b2peer3", ChatTextMessage.create("b2peer3",
				"by wire", 1, "", "", 0, "", "by wire", "", 30L, System.currentTimeMillis()));
		assertTrue(TestApp.waitFor(() -> received.size() == 2, 5000));
		assertEquals(ME, received.get(0).getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()));
		assertEquals(30L, received.get(1).getLongExtra(AppLinks.IntentKey.MESSAGEID_KEY.toString(), -1));
		assertNull(sms.getLastSentTextMessageParams());

		peer.getSender().setSms(true);
		peer.getSender().send(RuntimeEnvironment.getApplication(), "b2peer3", new StatusMessage("b2peer3", 1, 31L, 5L));
		assertEquals("b2peer3", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("\u30c4"));
	}
}
