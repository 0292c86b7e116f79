package org.garvovia.fon.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.CanvasChatActivity;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.activity.ChatDrawActivity;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.colorpicker.TypeSelectorView;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.draw.toolbar.ClearButton;
import org.garvovia.fon.draw.toolbar.RedoButton;
import org.garvovia.fon.draw.toolbar.UndoButton;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.ImageEntry;
import org.garvovia.fon.message.ClearDrawMessage;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.RedoDrawMessage;
import org.garvovia.fon.message.UndoDrawMessage;
import org.garvovia.fon.message.VectorMessage;
import org.garvovia.fon.touch.TouchRecord;
import org.garvovia.fon.util.AppLinks;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The drawing screens: strokes drawn, switched, sent to the contact and replayed from it. */
@RunWith(RobolectricTestRunner.class)
public class DrawScreensTest {

	private static final String USER = "b6user1";

	/** The drawing messages that came through this machine's listeners. */
	private List<Intent> arrived;

	/**
	 * Brush type and colour are shared settings, so each test resets them before it starts; the
	 * new recorder replaces the previous test's recorder.
	 */
	@Before
	public void start() {
		TestApp.start(USER);
		BrushSettings.setType(BrushType.BASIC);
		BrushSettings.setColor(Color.RED);
		arrived = TestApp.record(MessageType.CANVASPATH_MESSAGE.getKey(), MessageType.UNDODRAW_MESSAGE.getKey(),
				MessageType.REDODRAW_MESSAGE.getKey(), MessageType.CLEARDRAW_MESSAGE.getKey());
	}

	/**
	 * The background image is a shared setting too; clearing it keeps one test's pick out of the
	 * next.
	 */
	@After
	public void stop() {
		BrushSettings.setBackgroundImage(null);
	}

	/** Those of the arrived messages that this user sent. */
	private List<Intent> sentByUser() {
		List<Intent> sent = new ArrayList<Intent>();
		// Iterates over a snapshot of the Vector, since broadcasts can be added while a wait is
		// checking it.
		for (Intent intent : arrived.toArray(new Intent[0])) {
			if (USER.equals(intent.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()))) {
				sent.add(intent);
			}
		}
		return sent;
	}

	/**
	 * Puts the contact at this machine's address before the screen opens, so its messages loop
	 * back; the raw Class and the unchecked cast let each caller choose the controller type it
	 * gets back.
	 */
	private static <T extends ActivityController<?>> T open(Class cls, String contactId) {
		TestApp.contact(contactId, "127.0.0.1");
		Intent intent = new Intent().putExtra(AppLinks.IntentKey.USERID_KEY.toString(), contactId);
		return (T) Robolectric.buildActivity(cls, intent).setup();
	}

	/**
	 * Builds a one-pointer event whose down time equals its event time and which has no meta
	 * state, and delivers it with dispatchTouchEvent so that parent layouts and listeners see it
	 * as they would a real touch.
	 */
	private static boolean touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A finger stroke from (x, y) in steps of 20 px down to the right. */
	private static void stroke(View view, float x, float y) {
		// The events are down at (x, y), moves at +20, +40 and +60, and up at +60; from (30, 30)
		// that is five events ending at (90, 90).
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 3; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x + 20 * i, y + 20 * i);
		}
		touch(view, MotionEvent.ACTION_UP, x + 60, y + 60);
	}

	/** The colours of the paths the view paints, in painting order. */
	private static List<Integer> colours(DrawingView view) {
		final List<Integer> colours = new ArrayList<Integer>();
		// The override does not call through, so nothing is drawn: the 50 by 50 bitmap only gives
		// onDraw a target, and its size does not limit what is logged.
		view.onDraw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				colours.add(paint.getColor());
			}
		});
		return colours;
	}

	/** The centres of the dots the view paints. */
	private static List<PointF> dots(DrawingView view) {
		final List<PointF> dots = new ArrayList<PointF>();
		view.onDraw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float x, float y, float radius, Paint paint) {
				dots.add(new PointF(x, y));
			}
		});
		return dots;
	}

	private boolean arrived(final MessageType type) throws Exception {
		// True once any message this user sent has the type's key as its action.
		return TestApp.waitFor(() -> {
			for (Intent intent : sentByUser()) {
				if (type.getKey().equals(intent.getAction())) {
					return true;
				}
			}
			return false;
		}, 5000);
	}

	@Test
	public void strokeOnChatDrawIsSentAsImageToContact() throws Exception {
		ChatDrawActivity activity = (ChatDrawActivity) open(ChatDrawActivity.class, "b6peer1").get();
		View root = activity.getWindow().getDecorView();
		stroke(TestApp.find(root, DrawCanvasView.class, null), 30, 30);
		// The send button is found by its text; the wait below covers the time it is hidden while
		// the finger draws.
		final TextView sendButton = TestApp.find(root, TextView.class, "\u27A3");
		// the send glyph comes back once the stroke ends
		assertTrue(TestApp.waitFor(() -> sendButton.getVisibility() == View.VISIBLE, 3000));
		sendButton.performClick();

		// Sending closes the drawing screen and queues an image entry whose content is the path of
		// the drawn file.
		assertTrue(activity.isFinishing());
		ImageEntry entry = (ImageEntry) EntryRegistry.getQueue("b6peer1").getEntries().getLast();
		final File drawn = new File(entry.getContent());
		assertTrue(drawn.length() > 0);
		// the file channel of this machine receives the picture from this user
		final File received = new File(MediaCache.getDirFor(USER), drawn.getName());
		// The file is looked for in USER's media folder because the picture is received as sent by
		// USER; matching sizes show it arrived whole.
		assertTrue(TestApp.waitFor(() -> received.length() == drawn.length(), 5000));
	}

	/** A stroke begun where the last ended, after a gesture the system cancelled, is drawn on each screen. */
	@Test
	public void strokeAfterACancelFromWhereTheLastEndedIsDrawn() throws Exception {
		View live = open(CanvasChatActivity.class, "b6peer8").get().getWindow().getDecorView();
		View draw = open(ChatDrawActivity.class, "b6peer9").get().getWindow().getDecorView();
		// Each screen's drawing view is checked in turn: the live screen's local view, then the
		// draw screen's canvas.
		for (DrawingView view : Arrays.asList(TestApp.find(live, LocalDrawView.class, null), TestApp.find(draw, DrawCanvasView.class, null))) {
			// through the layout, which gives a view no more of a gesture whose touch-down it refused
			View layout = (View) view.getParent();
			stroke(layout, 30, 30);
			// A touch-down at the stroke's end point that is then cancelled, so this gesture never
			// draws.
			touch(layout, MotionEvent.ACTION_DOWN, 90, 90);
			touch(layout, MotionEvent.ACTION_CANCEL, 90, 90);
			// its first move is a pixel from where the last stroke ended
			touch(layout, MotionEvent.ACTION_DOWN, 90, 90);
			touch(layout, MotionEvent.ACTION_MOVE, 91, 91);
			touch(layout, MotionEvent.ACTION_MOVE, 120, 120);
			touch(layout, MotionEvent.ACTION_UP, 140, 140);
			// Two red paths, one from the first stroke and one from the stroke after the cancel;
			// the cancelled gesture adds none.
			assertEquals(Arrays.asList(Color.RED, Color.RED), colours(view));
		}
	}

	/** A short ribbon stroke after a long one gets its dots; a swift stroke keeps to where it is drawn. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void ribbonAndSwiftStrokesFollowTheFinger() throws Exception {
		BrushSettings.setType(BrushType.RIBBON);
		DrawCanvasView view = TestApp.find(open(ChatDrawActivity.class, "b6peer10").get().getWindow().getDecorView(), DrawCanvasView.class, null);
		// A long first stroke runs straight down from (20, 20) to (20, 410) in 100 px steps,
		// before the usual short stroke at (100, 100).
		touch(view, MotionEvent.ACTION_DOWN, 20, 20);
		for (int y = 100; y <= 400; y += 100) {
			touch(view, MotionEvent.ACTION_MOVE, 20, y);
		}
		touch(view, MotionEvent.ACTION_UP, 20, 410);
		stroke(view, 100, 100);
		// its dots start where the finger came down
		assertTrue(dots(view).contains(new PointF(100, 100)));

		BrushSettings.setType(BrushType.SWIFT);
		view = TestApp.find(open(ChatDrawActivity.class, "b6peer11").get().getWindow().getDecorView(), DrawCanvasView.class, null);
		stroke(view, 100, 100);
		// Starts as the short stroke's own box, (100, 100) to (160, 160), and is widened by the
		// bounds of every painted path; if the box is unchanged at the end, no path reached
		// outside it.
		final RectF bounds = new RectF(100, 100, 160, 160);
		view.onDraw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				RectF own = new RectF();
				path.computeBounds(own, false);
				bounds.union(own);
			}
		});
		assertEquals(new RectF(100, 100, 160, 160), bounds);
	}

	@Test
	public void switchingBrushAndBackKeepsStrokesAndColours() throws Exception {
		ActivityController<ChatDrawActivity> screen = open(ChatDrawActivity.class, "b6peer3");
		DrawCanvasView view = TestApp.find(screen.get().getWindow().getDecorView(), DrawCanvasView.class, null);
		// A red stroke and then a green one; each path keeps the colour it was drawn in.
		stroke(view, 20, 20);
		BrushSettings.setColor(Color.GREEN);
		stroke(view, 20, 100);
		assertEquals(Arrays.asList(Color.RED, Color.GREEN), colours(view));

		// the settings screen picks another brush; back on the canvas the brush is switched
		BrushSettings.setType(BrushType.ARC);
		BrushSettings.setColor(Color.BLUE);
		// The cycle from pause to resume stands for coming back from the settings screen, which is
		// when the changed brush takes effect.
		screen.pause().stop().restart().start().resume();
		// its first move is next to where the last stroke ended, far from any point of the new brush
		stroke(view, 62, 142);
		BrushSettings.setType(BrushType.BASIC);
		screen.pause().stop().restart().start().resume();
		List<Integer> all = colours(view);
		// After switching back to basic, red paints once, the blue arc stroke paints two paths,
		// and red still comes before green, so the earlier strokes keep their order.
		assertEquals(1, Collections.frequency(all, Color.RED));
		assertEquals(2, Collections.frequency(all, Color.BLUE));
		assertTrue(all.indexOf(Color.RED) < all.indexOf(Color.GREEN));

		BrushSettings.setType(BrushType.ARC);
		screen.pause().stop().restart().start().resume();
		// Switching to arc once more neither adds paths nor drops any.
		assertEquals(all.size(), colours(view).size());
		assertEquals(1, Collections.frequency(colours(view), Color.RED));
	}

	@Test
	public void liveStrokeGoesOutAsVectorMessageAndSoDoUndoRedoClear() throws Exception {
		CanvasChatActivity activity = (CanvasChatActivity) open(CanvasChatActivity.class, "b6peer2").get();
		View root = activity.getWindow().getDecorView();
		LocalDrawView view = TestApp.find(root, LocalDrawView.class, null);
		stroke(view, 30, 30);
		final Vector<TouchRecord> sent = new Vector<TouchRecord>();
		// The records are summed anew over every message sent, so the count holds however the
		// stroke is split between messages; five records are the down, the three moves and the up.
		assertTrue(TestApp.waitFor(() -> {
			sent.clear();
			for (Intent intent : sentByUser()) {
				sent.addAll((Vector<TouchRecord>) intent.getSerializableExtra(MessageType.CANVASPATH_MESSAGE.getKey()));
			}
			return sent.size() == 5;
		}, 5000));
		// For the stroke from (30, 30), the down is at x 30 and the up at y 90, and the records
		// carry the red colour and the basic brush id.
		assertEquals(MotionEvent.ACTION_DOWN, sent.get(0).getEvent().getAction());
		assertEquals(30f, sent.get(0).getEvent().getX(), 0.1f);
		assertEquals(MotionEvent.ACTION_UP, sent.get(4).getEvent().getAction());
		assertEquals(90f, sent.get(4).getEvent().getY(), 0.1f);
		assertEquals(Color.RED, sent.get(0).getColor());
		assertEquals(BrushType.BASIC.getId(), sent.get(0).getBrushId());
		assertEquals(Arrays.asList(Color.RED), colours(view));

		// Undo removes the local path at once; its message is then waited for.
		TestApp.find(root, UndoButton.class, null).performClick();
		assertTrue(colours(view).isEmpty());
		assertTrue(arrived(MessageType.UNDODRAW_MESSAGE));
		TestApp.find(root, RedoButton.class, null).performClick();
		assertEquals(Arrays.asList(Color.RED), colours(view));
		assertTrue(arrived(MessageType.REDODRAW_MESSAGE));
		TestApp.find(root, ClearButton.class, null).performClick();
		assertTrue(colours(view).isEmpty());
		assertTrue(arrived(MessageType.CLEARDRAW_MESSAGE));
	}

	private static TouchRecord record(int action, float at) {
		// A magenta basic-brush touch record at (at, at); only its colour is checked on the
		// receiving side.
		return new TouchRecord(MotionEvent.obtain(0, 0, action, at, at, 0), 10, Color.MAGENTA, 0, Color.WHITE,
				BrushType.BASIC, 0);
	}

	/** A stroke of the peer's, down, two moves and up. */
	private static Vector<TouchRecord> peerStroke() {
		// Down at 10, moves at 40 and 70, up at 80, all on the diagonal.
		return new Vector<TouchRecord>(Arrays.asList(record(MotionEvent.ACTION_DOWN, 10),
				record(MotionEvent.ACTION_MOVE, 40), record(MotionEvent.ACTION_MOVE, 70), record(MotionEvent.ACTION_UP, 80)));
	}

	@Test
	public void peerStrokeShowsOnLiveScreenOpenedFromChatBySwitch() throws Exception {
		ActivityController<ChatActivity> chat = open(ChatActivity.class, "b6peer6");
		// Idling lets the action bar build its items before they are searched.
		TestApp.idle();
		for (ActionMenuItemView item : TestApp.views(chat.get().getWindow().getDecorView(), ActionMenuItemView.class)) {
			// The draw item is matched by its drawable id, which the menu uses as the item's id.
			if (item.getItemData().getItemId() == R.drawable.draw) {
				item.performClick();
			}
		}
		// the phone's order: the chat pauses, the live screen starts, then the chat stops
		chat.pause();
		Intent started = Shadows.shadowOf(chat.get()).getNextStartedActivity();
		CanvasChatActivity live = Robolectric.buildActivity(CanvasChatActivity.class, started).setup().get();
		// The peer's stroke is sent only after the chat has stopped, so the live screen has to go
		// on handling peer strokes on its own.
		chat.stop();
		final RemoteDrawCanvasView remote = TestApp.find(live.getWindow().getDecorView(), RemoteDrawCanvasView.class, null);
		try (Socket peer = new Socket("127.0.0.1", 16120)) {
			new PrintStream(peer.getOutputStream(), true, "UTF-8").println(new VectorMessage("b6peer6", peerStroke()));
			assertTrue(TestApp.waitFor(() -> colours(remote).equals(Arrays.asList(Color.MAGENTA)), 5000));
		}
		assertTrue(remote.isShown());
	}

	@Test
	public void peerStrokeIsReplayedOnRemoteViewAndSoAreUndoRedoClear() throws Exception {
		CanvasChatActivity activity = (CanvasChatActivity) open(CanvasChatActivity.class, "b6peer4").get();
		View root = activity.getWindow().getDecorView();
		final RemoteDrawCanvasView remote = TestApp.find(root, RemoteDrawCanvasView.class, null);
		final UndoButton undo = TestApp.find(root, UndoButton.class, null);
		// a tap on the screen hides the buttons while the finger is down; they come back after
		touch(root, MotionEvent.ACTION_DOWN, 100, 200);
		assertEquals(View.INVISIBLE, undo.getVisibility());
		touch(root, MotionEvent.ACTION_UP, 100, 200);
		assertTrue(TestApp.waitFor(() -> undo.getVisibility() == View.VISIBLE, 3000));

		try (Socket peer = new Socket("127.0.0.1", 16120)) {
			PrintStream out = new PrintStream(peer.getOutputStream(), true, "UTF-8");
			// One connection carries the stroke and then each of the three commands as a line of
			// its own, and each effect is awaited before the next line is sent.
			out.println(new VectorMessage("b6peer4", peerStroke()));
			assertTrue(TestApp.waitFor(() -> colours(remote).equals(Arrays.asList(Color.MAGENTA)), 5000));
			out.println(new UndoDrawMessage("b6peer4"));
			assertTrue(TestApp.waitFor(() -> colours(remote).isEmpty(), 5000));
			out.println(new RedoDrawMessage("b6peer4"));
			assertTrue(TestApp.waitFor(() -> colours(remote).equals(Arrays.asList(Color.MAGENTA)), 5000));
			out.println(new ClearDrawMessage("b6peer4"));
			assertTrue(TestApp.waitFor(() -> colours(remote).isEmpty(), 5000));
		}
		// the peer's drawing stays on the screen after the user touched it
		assertTrue(remote.isShown());
	}

	@Test
	public void backgroundImagePickedInLiveScreenSettingsIsKept() throws Exception {
		CanvasChatActivity activity = (CanvasChatActivity) open(CanvasChatActivity.class, "b6peer5").get();
		// Opens the settings dialog as the menu would.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class,
				activity.getString(R.string.selectbgimage)).performClick();
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
		// The request code is checked because the result below is delivered for this same pick.
		assertEquals(5, pick.requestCode);
		File image = File.createTempFile("b6bg", ".png");
		// Delivers a file URI as the picker's reply; the screen keeps the file's path as the
		// background image.
		Shadows.shadowOf(activity).receiveResult(pick.intent, CanvasChatActivity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		assertEquals(image.getPath(), BrushSettings.getBackgroundImage());
	}

	@Test
	public void brushTypePickedInLiveScreenSettingsDrawsTheNextStroke() throws Exception {
		CanvasChatActivity activity = (CanvasChatActivity) open(CanvasChatActivity.class, "b6peer7").get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The type selectors are taken to be in BrushType order, so the arc selector is reached by
		// its ordinal, and a touch-down selects it.
		touch(TestApp.views(dialog, TypeSelectorView.class).get(BrushType.ARC.ordinal()), MotionEvent.ACTION_DOWN, 10, 10);
		TestApp.find(dialog, Button.class, activity.getString(R.string.ok)).performClick();
		// Idling lets what OK sets up run before the stroke is drawn.
		TestApp.idle();
		LocalDrawView view = TestApp.find(activity.getWindow().getDecorView(), LocalDrawView.class, null);
		stroke(view, 30, 30);
		// the arc brush paints two paths a stroke, the basic one one
		assertEquals(Arrays.asList(Color.RED, Color.RED), colours(view));
	}
}
