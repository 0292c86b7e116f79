package org.garvovia.fon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.garvovia.fon.TestApp;
import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.entry.ViewController;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules of the utility classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void numberParserGivesNullForNullOrUnparsable() {
		assertEquals(Integer.valueOf(13), NumberParser.toIntegerOrNull("13"));
		assertNull(NumberParser.toIntegerOrNull(null));
		assertNull(NumberParser.toIntegerOrNull("1x"));
		assertNull(NumberParser.toLongOrNull(null));
		assertNull(NumberParser.toLongOrNull(""));
		assertNull(NumberParser.toFloatOrNull(null));
		assertNull(NumberParser.toFloatOrNull("x"));
	}

	/** A codec-encoded field is made of characters at or below U+0020 and must not count as blank. */
	@Test
	public void encodedFieldIsNotBlank() {
		assertFalse(StringUtils.isBlank(InvisibleCharCodec.encode("123")));
		assertFalse(StringUtils.isBlank(InvisibleCharCodec.encode("gh")));
		assertEquals("gh", InvisibleCharCodec.decode(InvisibleCharCodec.encode("gh")));
		assertTrue(StringUtils.isBlank("  "));
		assertTrue(StringUtils.isBlank(null));
	}

	@Test
	public void preferencesDefaultThenLoadWhatWasStored() {
		Context context = RuntimeEnvironment.getApplication();
		Preferences.load(context);
		assertEquals(Boolean.TRUE, Preferences.getValue(PrefKey.AUTOPLAYSOUND_KEY));
		assertEquals(Integer.valueOf(1), Preferences.getValue(PrefKey.TEXTSTYLEFX_KEY));
		assertEquals(Color.BLACK, ((Integer) Preferences.getValue(PrefKey.DRAWCOLOR_KEY)).intValue());
		assertEquals(BrushType.BASIC, Preferences.getBrushType());
		assertEquals("", Preferences.getValue(PrefKey.TEXTSHADOW_KEY));

		// stored as TextStyleActivity.updateSettings stores them
		Preferences.getPrefs().edit().putInt(PrefKey.TEXTSTYLEFX_KEY.toString(), 3)
				.putInt(PrefKey.TEXTCOLOR_KEY.toString(), Color.RED)
				.putString(PrefKey.TEXTSHADOW_KEY.toString(), "haloloud")
				.putString(PrefKey.GLIT_KEY.toString(), "").commit();
		Preferences.load(context);
		assertEquals(Integer.valueOf(3), Preferences.getValue(PrefKey.TEXTSTYLEFX_KEY));
		assertEquals(Integer.valueOf(Color.RED), Preferences.getValue(PrefKey.TEXTCOLOR_KEY));
		assertEquals("haloloud", Preferences.getValue(PrefKey.TEXTSHADOW_KEY));

		// a stored glitter takes the text colour's place
		Preferences.getPrefs().edit().putString(PrefKey.GLIT_KEY.toString(), "q").commit();
		Preferences.load(context);
		assertEquals("q", Preferences.getValue(PrefKey.TEXTCOLOR_KEY));

		// later tests start from the defaults
		Preferences.getPrefs().edit().clear().commit();
		Preferences.load(context);
	}

	/** Tool.finish releases a shape's Path twice: it must not come back to two callers. */
	@Test
	public void pathReleasedTwiceComesBackOnce() {
		Path path = PaintPathPool.obtainPath();
		path.lineTo(5, 5);
		PaintPathPool.recyclePath(path);
		PaintPathPool.recyclePath(path);
		Path first = PaintPathPool.obtainPath();
		Path second = PaintPathPool.obtainPath();
		assertNotSame(first, second);
		assertTrue(first.isEmpty());
	}

	/** A captured picture of odd width whose content reaches the right edge is kept whole. */
	@Test
	public void trimKeepsContentAtTheEdge() {
		Bitmap full = Bitmap.createBitmap(51, 40, Bitmap.Config.ARGB_8888);
		full.eraseColor(Color.RED);
		assertEquals(51, BitmapUtils.trimTransparentBorder(full).getWidth());
	}

	/**
	 * A view captured for a height is drawn whole at that height, a drawing's picture has the
	 * background asked for, and centred params keep width and height apart.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesAndParamsComeAsAsked() {
		View view = new View(RuntimeEnvironment.getApplication()) {
			@Override
			protected void onDraw(Canvas canvas) {
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				canvas.drawRect(20, 0, 40, 20, paint);
			}
		};
		view.layout(0, 0, 40, 20);
		Bitmap half = BitmapUtils.captureViewScaled(view, 10);
		assertEquals(10, half.getHeight());
		assertEquals(Color.RED, half.getPixel(15, 5));
		ViewController.initInstances();
		assertEquals(Color.BLUE, BitmapUtils.renderTemplate("b1draw", 4, 4, Color.BLUE).getPixel(0, 0));
		assertEquals(30, LayoutUtils.centeredRelativeParams(30, 20).width);
	}

	/** Receivers register through getInstance(), senders send through getLocalBroadcastManager(). */
	@Test
	public void receiverGetsWhatIsSent() {
		final List<String> received = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		};
		AppInitializer.getLocalBroadcastManager().registerReceiver(receiver, new IntentFilter("b1.ping"));
		try {
			AppInitializer.getLocalBroadcastManager().sendBroadcast(new Intent("b1.ping"));
			TestApp.idle();
			assertEquals(1, received.size());
		} finally {
			AppInitializer.getLocalBroadcastManager().unregisterReceiver(receiver);
		}
	}
}
