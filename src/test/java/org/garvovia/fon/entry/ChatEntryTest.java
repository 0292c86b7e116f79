package org.garvovia.fon.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import hosts.MediaProvider;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.activity.TextStyleActivity;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.message.GestureMessage.EmptyMediaItem;
import org.garvovia.fon.message.GestureMessage.MediaItem;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.AppUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Chat entries: what is sent is stored, and comes back from the history as it was. */
@RunWith(RobolectricTestRunner.class)
public class ChatEntryTest {

	private static final int SENT = EntryFactory.DeliveryStatus.SENT.getCode();

	@Before
	public void start() {
		TestApp.start("b3user1");
	}

	/** Each kind of entry, stored as its sender stores it, is rebuilt the same from its row. */
	@Test
	public void sentEntriesComeBackFromHistory() {
		String peer = "b3peer1";
		Date now = new Date();
		List<MediaItem> avatars = new ArrayList<MediaItem>();
		MediaItem avatar = new MediaItem(null);
		avatar.setFace("/faces/b3.png");
		avatars.add(avatar);
		avatars.add(new EmptyMediaItem());
		String text = EntryRequest.escapeText("it's a \\ line\nand more");
		List<PersistentEntry> sent = Arrays.asList(
				(PersistentEntry) EntryFactory.createEntry(1, now, peer, "", SENT, text, false, "w glow", "-16776961", 0, null, text, ""),
				new ImageFileEntry(now, peer, peer, SENT, "pic.png", false, "/cache/b3/thumb_1.webp"),
				new AddAudioFXEntry(now, peer, peer, SENT, "clips/laugh.wav", false, null),
				new AddAnimEntry(peer, "", SENT, "2", false, null, now),
				new SpeechEntry(now, peer, peer, SENT, "7", false, null, 3, 0),
				new SceneRequest("park", avatars, now, peer, SENT, "hello", false, "w", "-65536", 0, null, null, now.getTime()));
		for (PersistentEntry entry : sent) {
			// delivered, as the contact's acknowledgement marks it
			ChatDatabase.updateMessageStatus(entry.getRowId(), EntryFactory.DeliveryStatus.SENT);
		}

		List<ScriptEntry> history = ChatDatabase.getMessages(peer);
		assertEquals(sent.size(), history.size());
		for (PersistentEntry entry : sent) {
			ScriptEntry back = null;
			for (ScriptEntry h : history) {
				if (h.getRowId() == entry.getRowId()) {
					back = h;
				}
			}
			assertNotNull(entry.getClass().getSimpleName(), back);
			assertEquals(entry.getClass(), back.getClass());
			assertEquals(entry.toScript(), back.toScript());
		}
		// each goes into a parcel, as do a bangle whose id is no number and a spoken text rebuilt
		List<ScriptEntry> parcelled = new ArrayList<ScriptEntry>(history);
		parcelled.add(new AddAnimEntry(now, peer, peer, SENT, "x", 1L, "loc "));
		parcelled.add(new TextAudioEntry(now, peer, peer, SENT, "hi", 1L, "loc "));
		for (ScriptEntry entry : parcelled) {
			Parcel parcel = Parcel.obtain();
			entry.writeToParcel(parcel, 0);
			parcel.recycle();
		}
	}

	/** The colour of a peer's scene stays text inside the page call, as its name and body do. */
	@Test
	public void peersSceneColourStaysInsideTheCall() {
		String script = new SceneRequest("park", "", new Date(), "b3peer5", SENT, "hi", true, "w", "it's", 0, null, null,
				null, 1L).toScript();
		assertTrue(script, script.contains("','it\\u0027s','"));
	}

	/** A text that arrives is played or spoken on a worker of its own, which then ends. */
	@Test
	public void finishedTextLeavesNoWorkerBehind() throws Exception {
		ScriptEntry entry = EntryFactory.createEntry(1, new Date(), "b3peer3", "", SENT, "hi", true, "", "0", 0, null, "hi", "");
		entry.finish();
		assertTrue(TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith(EntryRequest.class.getName() + "$")) {
							return false;
						}
					}
				}
				return true;
			}
		}, 5000));
	}

	/** A style chosen and saved in the text style screen is carried by the next text sent. */
	@Test
	public void chosenTextStyleIsCarriedByTheNextText() {
		String peer = "b3peer2";
		TestApp.contact(peer, null);

		TextStyleActivity style = Robolectric.buildActivity(TextStyleActivity.class).setup().get();
		List<RadioGroup> groups = TestApp.views(style.getWindow().getDecorView(), RadioGroup.class);
		// a second colour, then fonts, effects, glitter, flip: the font "pa", the flip "Flip" and the
		// glitter "Green Bangle", which takes the second colour's place
		TestApp.views(style.getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		((RadioButton) groups.get(0).getChildAt(2)).setChecked(true);
		((RadioButton) groups.get(3).getChildAt(2)).setChecked(true);
		((RadioButton) groups.get(2).getChildAt(1)).setChecked(true);
		TestApp.find(style.getWindow().getDecorView(), LayerImageView.class, null).performClick();
		assertTrue(style.isFinishing());

		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		open.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), peer);
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = screen.get();
		TestApp.find(chat.getWindow().getDecorView(), EditText.class, null).setText("styled");
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.send));

		// the chat screen closes, so it no longer takes the messages that arrive
		screen.pause().stop().destroy();
		List<ScriptEntry> history = ChatDatabase.getMessages(peer);
		assertEquals(1, history.size());
		String script = history.get(0).toScript();
		assertTrue(script, script.startsWith("javascript:addEntry('styled','q','','loc flip pa',"));
		assertFalse(EntryFactory.isLowerCaseFont(null) || EntryFactory.isUpperCaseFont(null));
	}

	/**
	 * The photo's intent, file URI and all, passes the check Android makes as it leaves for the camera app,
	 * and keeps the app's file as its output, which a chat made anew meanwhile still sends.
	 */
	@Test
	public void photoTakenFromTheChatMayLeaveTheApp() throws Exception {
		TestApp.contact("b3peer4", null);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		open.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), "b3peer4");
		ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = screen.get();
		chat.onOptionsItemSelected(new RoboMenuItem(R.id.file));
		TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class,
				chat.getString(R.string.sendPhoto)).performClick();
		Intent photo = shadowOf(chat).getNextStartedActivityForResult().intent;
		// the VM policy Android sets from the app's target when the app starts
		StrictMode.class.getMethod("initVmDefaults", ApplicationInfo.class).invoke(null, chat.getApplicationInfo());
		Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(photo, chat);
		Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(output);
		assertEquals(new File(AppUtils.getStorageDir() + "b3user1"), new File(output.getPath()).getParentFile());

		// the phone makes the chat anew while the camera app is open, and the photo comes back to it
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(output.getPath()));
		screen.recreate();
		shadowOf(screen.get()).receiveResult(photo, ChatActivity.RESULT_OK, null);
		assertTrue(ChatDatabase.getMessages("b3peer4").get(0) instanceof ImageFileEntry);
	}
}
