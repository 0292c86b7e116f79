/*
 * Wraps one shared TextToSpeech engine that starts lazily on the first request and is released
 * after five minutes without one. Until the engine's onInit reports success, requests are kept in
 * pending and the methods return SUCCESS. onInit then sets pitch and rate and replays the kept
 * lines in order. Every request resets the idle timer, and the timer task releases the engine, so
 * the next request starts a new one.
 */
package org.garvovia.fon.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.TimerUtils;

public class SpeechPlayer {
	private static boolean ready;
	private static TextToSpeech tts;
	private static Timer idleTimer;
	/** The lines asked for while the engine was not ready yet; spoken once it is. */
	private static final List<String> pending = new ArrayList<String>();
	private static class InitListener implements TextToSpeech.OnInitListener {
		@Override
		public void onInit(int status) {
			SpeechPlayer.ready = (status == TextToSpeech.SUCCESS);
			if (SpeechPlayer.ready) {
				tts.setPitch(1.3f);
				tts.setSpeechRate(1.5f);
				resetIdleTimer();
				// enqueueSpeech now sees ready as true, so each replayed line goes straight to
				// speak instead of back into pending.
				synchronized (SpeechPlayer.class) {
					for (String line : pending) {
						enqueueSpeech(line);
					}
					pending.clear();
				}
			} else {
				ErrorLogger.log(new Exception("TTS error  not started status: " + status));
			}
		}
	};

	/** Speaks the text after the pending utterances. */
	public static synchronized int enqueueSpeech(String textToSpeech) {
		HashMap<String, String> params = buildParams();
		if (!ready) {
			pending.add(textToSpeech);
			return TextToSpeech.SUCCESS;
		}
		return tts.speak(textToSpeech, TextToSpeech.QUEUE_ADD, params);
	}

	/** Speaks the text, dropping the pending utterances. */
	public static synchronized int flushSpeech(String textToSpeech) {
		HashMap<String, String> params = buildParams();
		if (!ready) {
			// While the engine starts, flushing keeps just this line, matching what QUEUE_FLUSH
			// does once the engine is ready.
			pending.clear();
			pending.add(textToSpeech);
			return TextToSpeech.SUCCESS;
		}
		return tts.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, params);
	}

	public final static synchronized void stopSpeech() {
		if (tts != null) {
			tts.stop();
		}
	}

	public final static synchronized boolean initEngine(Context context) {
		boolean result = true;
		if (tts == null) {
			// A new engine is not ready until its onInit says so.
			ready = false;
			pending.clear();
			InitListener initListener = new InitListener();
			tts = new TextToSpeech(context, initListener);
			// This is true only if onInit already ran during construction; an existing engine
			// returns true even if it never became ready.
			result = ready;
		}
		return result;
	}

	public final static synchronized void releaseEngine() {
		// ready is left as it was; initEngine resets it when it builds the next engine.
		if (tts != null) {
			stopSpeech();
			tts.shutdown();
			tts = null;
		}
	}

	private static void resetIdleTimer() {
		try {
			TimerUtils.cancelTimer(idleTimer);
			idleTimer = new Timer();
			// 300000 ms is five minutes; cancelling the old timer first leaves at most one
			// shutdown scheduled.
			idleTimer.schedule(new IdleShutdownTask(), 300000L);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private static HashMap<String, String> buildParams() {
		if (tts == null) {
			// The new engine is not ready yet: the callers keep the line until its onInit.
			initEngine(MainActivity.getContext());
		}
		resetIdleTimer();
		HashMap<String, String> params = new HashMap<String, String>();
		// Every utterance uses the same fixed utterance id.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "myId");
		return params;
	}

	private static class IdleShutdownTask extends TimerTask {
		IdleShutdownTask() {
		}

		@Override
		public void run() {
			SpeechPlayer.releaseEngine();
		}
	}
}
