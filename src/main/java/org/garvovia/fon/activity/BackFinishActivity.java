/*
 * Sends the user back to MainActivity after a stretch without interaction. One Timer is restarted
 * on create, on start, on each touch-down passed to onTouch and on each user interaction, and it
 * is cancelled on pause and destroy. When it fires, inactive() opens MainActivity and finishes
 * this screen; Back simply finishes.
 */
package org.garvovia.fon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.util.TimerUtils;

public abstract class BackFinishActivity extends SleekActivity {

	protected void inactive() {
		// CLEAR_TOP removes any activities above an existing MainActivity, so the user lands on
		// that one instead of a second copy.
		final Intent mainIntent = new Intent(this, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restartInactivityTimer();
	}

	/**
	 * Replaced rather than reused on each restart, since a cancelled Timer cannot schedule again.
	 */
	protected Timer inactivityTimer;

	@Override
	protected void onDestroy() {
		TimerUtils.cancelTimer(inactivityTimer);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		TimerUtils.cancelTimer(inactivityTimer);
		super.onPause();
	}

	@Override
	protected void onStart() {
		restartInactivityTimer();
		super.onStart();
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			restartInactivityTimer();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		restartInactivityTimer();
	}

	/**
	 * Restarts the inactivity timer; after five minutes without interaction the main screen is shown.
	 */
	protected void restartInactivityTimer() {
		TimerUtils.cancelTimer(inactivityTimer);
		inactivityTimer = new Timer();
		inactivityTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				inactive();
			}
		}, 300000);
	}

}
