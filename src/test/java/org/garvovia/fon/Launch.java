package org.garvovia.fon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start: MainActivity in its host. It keeps the settings the way the app keeps them,
 * builds MainActivity, runs the main looper for the given time, prints the screen's texts whenever
 * they change and, as the host delivers the user's input, replays the actions of a file, one a
 * line: {@code type <hint> <text>} and {@code click <label>}, each once its field or button shows
 * and a second after the one before. Start (not a test, so not run by {@code mvn test}):
 * {@code mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dfon.server=127.0.0.1:1234
 * [-Dfon.webhost=http://127.0.0.1:8089] [-Dfon.user=alice] [-Dfon.seconds=60] [-Dfon.input=actions.txt]}
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() throws Exception {
		TestApp.setting(PrefKey.MAINSERVER_KEY.toString(), System.getProperty("fon.server", "127.0.0.1:1234"));
		TestApp.setting(PrefKey.WEBHOST_KEY.toString(), System.getProperty("fon.webhost", ""));
		if (System.getProperty("fon.user") != null) {
			TestApp.setting(MainActivity.USERID_PREF, System.getProperty("fon.user"));
		}
		String input = System.getProperty("fon.input");
		LinkedList<String> actions = new LinkedList<>(input == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(input)));
		actions.removeIf(line -> line.trim().isEmpty());
		Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
		screens.push(Robolectric.buildActivity(MainActivity.class).setup());
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("fon.seconds", "60"));
		String shown = "";
		long next = 0;
		for (long now = System.currentTimeMillis(), last = now; now < end; last = now, now = System.currentTimeMillis()) {
			// The main looper's clock goes as the real one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			// The host starts the screens the app starts and goes back when one finishes.
			Intent started = shadowOf(screens.peek().get()).getNextStartedActivity();
			if (started != null) {
				screens.peek().pause().stop();
				screens.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
			} else if (screens.peek().get().isFinishing() && screens.size() > 1) {
				screens.pop().pause().stop().destroy();
				screens.peek().restart().resume();
			}
			List<TextView> views = new ArrayList<>();
			collect(screens.peek().get().getWindow().getDecorView(), views);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), views);
			}
			StringBuilder screen = new StringBuilder();
			for (TextView view : views) {
				// A field shows its text as the screen does (a password as dots).
				CharSequence typed = view.getTransformationMethod() == null ? view.getText()
						: view.getTransformationMethod().getTransformation(view.getText(), view);
				screen.append(view instanceof EditText ? "[" + view.getHint() + ": " + typed + "]"
						: view.isClickable() ? "(" + view.getText() + ")" : view.getText()).append('\n');
			}
			if (!screen.toString().equals(shown)) {
				shown = screen.toString();
				System.out.println("---- " + screens.peek().get().getLocalClassName() + "\n" + shown);
			}
			// One action a second at most, as a user's hand goes.
			if (!actions.isEmpty() && System.currentTimeMillis() > next && act(actions.peek(), views)) {
				System.out.println("> " + actions.remove());
				next = System.currentTimeMillis() + 1000;
			}
			Thread.sleep(100);
		}
	}

	/** The shown text views, fields and buttons under the view, in screen order. */
	private static void collect(View view, List<TextView> views) {
		if (!view.isShown()) {
			return;
		} else if (view instanceof TextView) {
			views.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}

	/** Does the action if its field or button shows; returns whether it was done. */
	private static boolean act(String action, List<TextView> views) {
		String[] words = action.trim().split(" ", 2);
		for (TextView view : views) {
			String hint = view.getHint() == null ? "" : view.getHint() + " ";
			if (words[0].equals("type") && view instanceof EditText && words[1].startsWith(hint)) {
				view.setText(words[1].substring(hint.length()));
				return true;
			} else if (words[0].equals("click") && !(view instanceof EditText)
					&& ("\n" + view.getText() + "\n").contains("\n" + words[1] + "\n")) {
				View target = view;
				while (!target.isClickable() && target.getParent() instanceof View) {
					target = (View) target.getParent();
				}
				target.performClick();
				return true;
			}
		}
		return false;
	}
}
