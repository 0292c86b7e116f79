package org.garvovia.fon.message;

import android.content.Context;
import android.os.Vibrator;

import org.garvovia.fon.util.NumberParser;

/**
 * Makes the peer's phone vibrate in the given pattern (off and on times in milliseconds, as
 * Vibrator takes them). The pattern follows the header, its times separated by commas.
 */
public class VibrateMessage extends Message {

	private long[] pattern;

	public VibrateMessage() {
	}

	public VibrateMessage(String userId, long[] pattern) {
		super(userId);
		this.pattern = pattern;
	}

	@Override
	public void process(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// -1: the pattern plays once
		vibrator.vibrate(pattern, -1);
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		String[] times = unescape(body).split(",");
		pattern = new long[times.length];
		for (int i = 0; i < times.length; i++) {
			pattern[i] = NumberParser.toLongOrNull(times[i]);
		}
	}

	@Override
	public String toString() {
		StringBuilder times = new StringBuilder();
		for (int i = 0; i < pattern.length; i++) {
			if (i > 0) {
				times.append(",");
			}
			times.append(pattern[i]);
		}
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, times.toString());
		return b.toString();
	}
}
