package org.garvovia.fon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import hosts.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start: MainActivity in its host. It keeps the settings the way the app keeps them,
 * builds MainActivity, runs the main looper for the given time, prints the screen's texts whenever
 * they change and, as the host delivers the user's input, replays the actions of a file, one a
 * line: {@code type <hint> <text>}, {@code click <label, image name or menu title>}, {@code pick <file>}
 * (as the other app asked for) and {@code drag <view class> x,y x,y ...}, each once its field, button
 * or view shows and a second after the one before. Start (not a test, so not run by {@code mvn test}):
 * {@code mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dfon.server=127.0.0.1:1234
 * [-Dfon.webhost=http://127.0.0.1:8089] [-Dfon.user=alice] [-Dfon.seconds=60] [-Dfon.input=actions.txt]}
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** The last request for a result that went to another app, till {@code pick} answers it. */
	private static IntentForResult asked;

	@Test
	public void run() throws Exception {
		TestApp.setting(PrefKey.MAINSERVER_KEY.toString(), System.getProperty("fon.server", "127.0.0.1:1234"));
		TestApp.setting(PrefKey.WEBHOST_KEY.toString(), System.getProperty("fon.webhost", ""));
		if (System.getProperty("fon.user") != null) {
			TestApp.setting(MainActivity.USERID_PREF, System.getProperty("fon.user"));
		}
		// The phone: a camera, and its media provider, which Android asks to scan a photo's file.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		String input = System.getProperty("fon.input");
		LinkedList<String> actions = new LinkedList<>(input == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(input)));
		actions.removeIf(line -> line.trim().isEmpty());
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		// The request code each screen was started with (-1: none), the top screen's first.
		Deque<Integer> codes = new ArrayDeque<>(Arrays.asList(-1));
		screens.push(Robolectric.buildActivity(MainActivity.class).setup());
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("fon.seconds", "60"));
		String shown = "";
		Toast toast = null;
		long next = 0;
		for (long now = System.currentTimeMillis(), last = now; now < end; last = now, now = System.currentTimeMillis()) {
			// The main looper's clock goes as the real one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			// The host starts the screens the app starts, leaves an intent that names none to another app
			// and goes back when one finishes, with its result to the screen under it.
			IntentForResult started = shadowOf(screens.peek().get()).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent() == null) {
				Intent asks = started.intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT) : started.intent;
				System.out.println("> another app: " + asks.getAction() + " " + (asks.getType() != null ? asks.getType() : asks.getData()));
				asked = started.requestCode < 0 ? asked : started;
			} else if (started != null) {
				screens.peek().pause().stop();
				codes.push(started.requestCode);
				screens.push(Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup());
			} else if (screens.peek().get().isFinishing() && screens.size() > 1) {
				Activity gone = screens.pop().pause().stop().destroy().get();
				int code = codes.pop();
				screens.peek().restart();
				if (code >= 0) {
					shadowOf(screens.peek().get()).callOnActivityResult(code, shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
				}
				screens.peek().resume();
			}
			List<View> views = new ArrayList<>();
			collect(screens.peek().get().getWindow().getDecorView(), views);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), views);
			}
			StringBuilder screen = new StringBuilder();
			for (View view : views) {
				if (view instanceof TextView) {
					TextView text = (TextView) view;
					// A field shows its text as the screen does (a password as dots).
					CharSequence typed = text.getTransformationMethod() == null ? text.getText()
							: text.getTransformationMethod().getTransformation(text.getText(), text);
					screen.append(view instanceof EditText ? "[" + text.getHint() + ": " + typed + "]"
							: view.isClickable() ? "(" + text.getText() + ")" : text.getText()).append('\n');
				} else if (view instanceof ImageView && view.isClickable()) {
					screen.append("(" + name((ImageView) view) + ")\n");
				} else if (view instanceof WebView && shadowOf((WebView) view).getLastEvaluatedJavascript() != null) {
					// A page shows the last script it was given, cut to one line.
					screen.append(shadowOf((WebView) view).getLastEvaluatedJavascript().split("\n")[0]).append('\n');
				} else if (view instanceof Toolbar && !items((Toolbar) view).isEmpty()) {
					screen.append("menu: " + String.join(" | ", items((Toolbar) view).keySet())).append('\n');
				}
			}
			if (!screen.toString().equals(shown)) {
				shown = screen.toString();
				System.out.println("---- " + screens.peek().get().getLocalClassName() + "\n" + shown);
			}
			// A new toast shows once.
			if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// One action a second at most, as a user's hand goes.
			if (!actions.isEmpty() && System.currentTimeMillis() > next && act(actions.peek(), views, screens.peek().get())) {
				System.out.println("> " + actions.remove());
				next = System.currentTimeMillis() + 1000;
			}
			Thread.sleep(100);
		}
	}

	/** The shown views under the view, in screen order. */
	private static void collect(View view, List<View> views) {
		if (view.isShown()) {
			views.add(view);
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	/** An image button's name: its drawable's resource name ("" for none). */
	private static String name(ImageView view) {
		int id = view.getDrawable() == null ? -1 : shadowOf(view.getDrawable()).getCreatedFromResId();
		return id == -1 ? "" : view.getResources().getResourceEntryName(id);
	}

	/** The visible items of the toolbar's menu, overflow included, by title. */
	private static Map<String, MenuItem> items(Toolbar toolbar) {
		Map<String, MenuItem> items = new LinkedHashMap<>();
		for (int i = 0; i < toolbar.getMenu().size(); i++) {
			if (toolbar.getMenu().getItem(i).isVisible()) {
				items.put(String.valueOf(toolbar.getMenu().getItem(i).getTitle()), toolbar.getMenu().getItem(i));
			}
		}
		return items;
	}

	/** Does the action if its field, button or view shows (or, for pick, a request waits); returns whether it was done. */
	private static boolean act(String action, List<View> views, Activity screen) throws IOException {
		String[] words = action.trim().split(" ", 2);
		if (words[0].equals("pick") && asked != null) {
			// As the other app answers: the camera writes the photo to the asked output, a picker gives the file.
			Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (output != null) {
				Files.copy(Paths.get(words[1]), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
			}
			shadowOf(screen).callOnActivityResult(asked.requestCode, Activity.RESULT_OK,
					output != null ? null : new Intent().setData(Uri.fromFile(new File(words[1]).getAbsoluteFile())));
			asked = null;
			return true;
		}
		for (View view : views) {
			String hint = view instanceof EditText && ((EditText) view).getHint() != null ? ((EditText) view).getHint() + " " : "";
			if (words[0].equals("type") && view instanceof EditText && words[1].startsWith(hint)) {
				((EditText) view).setText(words[1].substring(hint.length()));
				return true;
			} else if (words[0].equals("click") && view instanceof Toolbar && items((Toolbar) view).containsKey(words[1])) {
				((Toolbar) view).getMenu().performIdentifierAction(items((Toolbar) view).get(words[1]).getItemId(), 0);
				return true;
			} else if (words[0].equals("click") && (view instanceof TextView && !(view instanceof EditText)
					&& ("\n" + ((TextView) view).getText() + "\n").contains("\n" + words[1] + "\n")
					|| view instanceof ImageView && view.isClickable() && name((ImageView) view).equals(words[1]))) {
				View target = view;
				while (!target.isClickable() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				return true;
			} else if (words[0].equals("drag") && words[1].startsWith(view.getClass().getSimpleName() + " ")) {
				// A finger down on the first point, moving through the others and up on the last.
				String[] points = words[1].split(" ");
				long down = SystemClock.uptimeMillis();
				for (int i = 1; i <= points.length; i++) {
					String[] xy = points[Math.min(i, points.length - 1)].split(",");
					int what = i == 1 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
					view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), what, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
				}
				return true;
			}
		}
		return false;
	}
}
