package org.garvovia.fon.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.PrintStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.AudioClipActivity;
import org.garvovia.fon.activity.CallActivity;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.audio2.VoiceTalk;
import org.garvovia.fon.canvas.ChatWebView;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.content.QuoteStore;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.message.CallConnectedMessage;
import org.garvovia.fon.message.HangupMessage;
import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.RingMessage;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.AppLinks;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio blips, spoken quotes and the voice call. The peer is this machine: a contact's address
 * is 127.0.0.1, so what the app sends arrives at its own listeners and is handled as a peer's.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

	/** What the media player was given, in order. */
	private final List<String> played = new CopyOnWriteArrayList<String>();

	/**
	 * Every data source the shadow player prepares passes through this provider, so played holds
	 * them in call order; MediaInfo(100, 0) gives each a 100 ms duration and no preparation delay.
	 */
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source.toString());
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
	}

	/**
	 * Starts the app for the user and opens the chat with the contact, whose address is this
	 * machine. The player then throws on a wrong state, as a phone's does.
	 */
	private static ChatActivity openChat(String userId, String contactId) {
		TestApp.start(userId);
		// EMULATE is set on the player the start-up left in MusicPlayer, so that a play or stop
		// made in a wrong state fails the test.
		shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		TestApp.contact(contactId, "127.0.0.1");
		// The user id extra names the contact whose chat opens; setup takes the activity through
		// create, start and resume.
		return Robolectric.buildActivity(ChatActivity.class, userIntent(contactId)).setup().get();
	}

	private static Intent userIntent(String contactId) {
		return new Intent().putExtra(AppLinks.IntentKey.USERID_KEY.toString(), contactId);
	}

	private static MediaPlayer player() {
		// Reads the private player field of MusicPlayer's static instance by reflection, so the
		// tests see the MediaPlayer through which both the clips and the ringtone play.
		return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MusicPlayer.class, "instance"), "player");
	}

	/** The far peer sends the message to this machine's peer listener. */
	private static void peerSends(Message message) throws Exception {
		// A fresh connection is opened for each message; the autoflushing PrintStream sends the
		// message's text form as one UTF-8 line, and try-with-resources closes the socket
		// afterwards.
		try (Socket socket = new Socket("127.0.0.1", 16120)) {
			new PrintStream(socket.getOutputStream(), true, "UTF-8").println(message.toString());
		}
	}

	@Test
	public void clipPickedIsStoredSentAndPlayedByThePeer() throws Exception {
		// the user's own chat stands for the peer's chat with the sender
		ChatActivity peerChat = openChat("b7user1", "b7user1");
		// The chat's web page records the last JavaScript it was given, which is how the test sees
		// the clip entry arrive.
		ChatWebView page = TestApp.find(peerChat.getWindow().getDecorView(), ChatWebView.class, null);
		// The clip screen is opened for the same user id, so whatever it sends goes to the chat
		// opened above.
		View clips = Robolectric.buildActivity(AudioClipActivity.class, userIntent("b7user1")).setup().get().getWindow().getDecorView();
		// Tapping a clip's name plays it at once on the shared player.
		TestApp.find(clips, TextView.class, "ding").performClick();
		assertTrue(player().isPlaying());
		// The descriptor of the clip now playing is kept, so the assertion at the end can check
		// that playing another clip let go of it.
		AssetFileDescriptor first = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MusicPlayer.class, "instance"), "currentFd");
		// The LayerImageView sends the picked clip, whose asset path becomes the last entry of the
		// contact's queue.
		TestApp.find(clips, LayerImageView.class, null).performClick();
		assertEquals("clips/ding.wav", EntryRegistry.getQueue("b7user1").getEntries().getLast().getContent());
		// The entry reaches the page as an addAudioFXEntry call only after a round trip through
		// the listeners, hence the wait.
		assertTrue(TestApp.waitFor(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript())
				.startsWith("javascript:addAudioFXEntry('clips/ding.wav'"), 5000));
		// the page plays an arriving clip through its bridge
		played.clear();
		// Calls the page's jflo bridge the way the page's script would; exactly one source then
		// goes to the player.
		ReflectionHelpers.callInstanceMethod(shadowOf(page).getJavascriptInterface("jflo"), "autoplayAudioClip",
				ReflectionHelpers.ClassParameter.from(String.class, "clips/ding.wav"));
		assertEquals(1, played.size());
		assertTrue(player().isPlaying());
		// the clip played before has let go of its file
		assertFalse(first.getFileDescriptor().valid());
	}

	@Test
	public void textWithAFileClipPlaysTheFileAfterAnAssetClip() throws Exception {
		openChat("b7user2", "b7peer2");
		// An asset clip is set playing first, so the file clip has to follow it on the same
		// player.
		ClipRegistry.playOnce("clips/pop.wav");
		// Finishing the created entry hands its file URI clip to the player.
		EntryFactory.createEntry(1, new Date(), "b7peer2", "", 1, "hi", true, null, null, null, "file:///sdcard/x.wav", "hi", null)
				.finish();
		// The provider logs sources in DataSource form, so the expected file is converted the same
		// way before the comparison.
		String file = DataSource.toDataSource("file:///sdcard/x.wav").toString();
		assertTrue(TestApp.waitFor(() -> played.contains(file) && player().isPlaying(), 5000));
	}

	@Test
	public void textWithAClipMakesThePeerPlayIt() throws Exception {
		// the user's own chat stands for the peer's chat with the sender
		ChatActivity chat = openChat("b7user4", "b7user4");
		// clips is the chat's private button for picking a clip; clicking it starts the clip
		// screen, whose intent is taken next.
		ReflectionHelpers.<View>getField(chat, "clips").performClick();
		Intent pick = shadowOf(chat).getNextStartedActivity();
		AudioClipActivity clips = Robolectric.buildActivity(AudioClipActivity.class, pick).setup().get();
		View screen = clips.getWindow().getDecorView();
		// "Send text as audio" with the clip "ding"
		TestApp.find(screen, TextView.class, "ding").performClick();
		TestApp.find(screen, CheckBox.class, null).setChecked(true);
		TestApp.find(screen, LayerImageView.class, null).performClick();
		// Hands the clip screen's result back to the chat as the system would, so the chat keeps
		// the clip for the next text it sends.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(clips).getResultIntent());
		// Cleared after the pick, so only what the sent text makes the peer play is counted.
		played.clear();
		TestApp.find(chat.getWindow().getDecorView(), EditText.class, null).setText("listen");
		// Sends through the options menu item, as the action bar's send button would.
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.send));
		assertTrue(TestApp.waitFor(() -> !played.isEmpty() && player().isPlaying(), 5000));
	}

	@Test
	public void quotePickedIsSpokenByThePeer() throws Exception {
		// Releasing first makes openChat create a fresh engine, so the last TextToSpeech instance
		// is this test's.
		SpeechPlayer.releaseEngine();
		openChat("b7user3", "b7user3");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine never initialises by itself; reporting success here lets queued speech
		// go out.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		View clips = Robolectric.buildActivity(AudioClipActivity.class, userIntent("b7user3")).setup().get().getWindow().getDecorView();
		String quote = "Laugh first, the joke can catch up later.";
		TextView line = TestApp.find(clips, TextView.class, quote);
		line.performClick();
		assertEquals(quote, shadowOf(tts).getLastSpokenText());
		shadowOf(tts).clearLastSpokenText();
		// The send control is looked up three levels above the quote's text view, within the block
		// the quote sits in.
		TestApp.find((View) line.getParent().getParent().getParent(), LayerImageView.class, null).performClick();
		assertTrue(TestApp.waitFor(() -> quote.equals(shadowOf(tts).getLastSpokenText()), 5000));
		// a line of a type or at an index this side does not know speaks nothing
		shadowOf(tts).clearLastSpokenText();
		// Each of the three calls names a type or an index this side does not know, and none of
		// them may speak.
		QuoteStore.showLineByStrings("x", "1", "0");
		QuoteStore.showLineByIds(1, 1, 0);
		QuoteStore.showLineByStrings(String.valueOf(R.raw.wiz), "x", "0");
		assertNull(shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void lineAskedBeforeTheEngineIsReadyIsSpokenWhenItIs() {
		SpeechPlayer.releaseEngine();
		SpeechPlayer.initEngine(RuntimeEnvironment.getApplication());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Asked for before the engine has initialised, the line is held rather than spoken.
		SpeechPlayer.enqueueSpeech("first line");
		assertNull(shadowOf(tts).getLastSpokenText());
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("first line", shadowOf(tts).getLastSpokenText());
		// with no engine at all, the line makes one and waits for it without holding the caller
		SpeechPlayer.releaseEngine();
		// Timing the call shows that, with no engine, it makes one and returns without blocking
		// until that engine initialises; the bound is one second.
		long asked = System.currentTimeMillis();
		SpeechPlayer.enqueueSpeech("second line");
		assertTrue(System.currentTimeMillis() - asked < 1000);
		// enqueueSpeech made a new engine, so the last instance is fetched again.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("second line", shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void answeredCallCarriesTheVoiceUntilHangUp() throws Exception {
		ChatActivity chat = openChat("b7user5", "b7peer5");
		// Every microphone read waits 5 ms and fills the requested samples with 0x1234, so audio
		// flows steadily and is easy to recognise on the far side.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
				}
				Arrays.fill(samples, offset, offset + size, (short) 0x1234);
				return size;
			}
		});
		List<byte[]> heard = new CopyOnWriteArrayList<byte[]>();
		// Collects every buffer written to an AudioTrack, which is where the peer's voice ends up.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(data));
		// the peer rings: the call screen opens, with no ringtone on this machine
		peerSends(new RingMessage("b7peer5"));
		// The ring is handled on a listener thread, so the chat's start of the call screen has to
		// be waited for.
		assertTrue(TestApp.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null, 5000));
		Intent ring = shadowOf(chat).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals("127.0.0.1", ring.getStringExtra(AppLinks.IntentKey.IP_KEY.toString()));
		assertTrue(ring.getBooleanExtra("inc", false));
		CallActivity call = Robolectric.buildActivity(CallActivity.class, ring).setup().get();
		assertFalse(call.isFinishing());
		TestApp.find(call.getWindow().getDecorView(), TextView.class, "Answer").performClick();
		assertTrue(TestApp.waitFor(() -> VoiceTalk.isConnected(), 5000));
		assertTrue(TestApp.waitFor(() -> !heard.isEmpty(), 5000));
		// The first buffer shows the byte order: the sample 0x1234 arrives as 0x34 followed by
		// 0x12.
		assertEquals(0x34, heard.get(0)[0]);
		assertEquals(0x12, heard.get(0)[1]);
		TestApp.find(call.getWindow().getDecorView(), TextView.class, "End").performClick();
		// Ending the call disconnects at once, with no wait.
		assertFalse(VoiceTalk.isConnected());
		// the peer answers a call from this side, then hangs up
		peerSends(new CallConnectedMessage("b7peer5"));
		assertTrue(TestApp.waitFor(() -> VoiceTalk.isConnected(), 5000));
		// Cleared so that new audio proves the second call carries voice.
		heard.clear();
		assertTrue(TestApp.waitFor(() -> !heard.isEmpty(), 5000));
		peerSends(new HangupMessage("b7peer5"));
		assertTrue(TestApp.waitFor(() -> !VoiceTalk.isConnected(), 5000));
		// The record source is static in the shadow, so it is cleared for the tests that follow.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void ringStopsWhenTheCallIsEndedUnanswered() throws Exception {
		TestApp.start("b7user9");
		// a phone with ringtones, the third of which rings
		List<String> tones = ReflectionHelpers.getStaticField(SdcardFiles.class, "files");
		tones.addAll(Arrays.asList("/sdcard/a/1.ogg", "/sdcard/a/2.ogg", "/sdcard/a/3.ogg"));
		try {
			ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class,
					new Intent().putExtra(AppLinks.IntentKey.IP_KEY.toString(), "127.0.0.1")).setup();
			// With only an address in its intent, the call screen is ringing on the shared player
			// as soon as it is set up.
			assertTrue(player().isPlaying());
			TestApp.find(call.get().getWindow().getDecorView(), TextView.class, "End").performClick();
			// The full teardown runs after End, so the player has to be stopped by then, whichever
			// step stops it.
			call.pause().stop().destroy();
			assertFalse(player().isPlaying());
		} finally {
			tones.clear();
		}
	}

	@Test
	public void peerHangUpClosesTheCallScreen() throws Exception {
		ChatActivity chat = openChat("b7user8", "b7peer8");
		// The ring opens the call screen from the chat, as in the answered call test above.
		peerSends(new RingMessage("b7peer8"));
		assertTrue(TestApp.waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null, 5000));
		CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		peerSends(new HangupMessage("b7peer8"));
		// The peer's hangup is handled on a listener thread and has to finish the call screen.
		assertTrue(TestApp.waitFor(() -> call.isFinishing(), 5000));
	}
}
