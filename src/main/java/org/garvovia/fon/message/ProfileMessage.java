package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.NumberParser;

/**
 * The sender's screen size, carried as x and y offsets, so the peer can scale the strokes it
 * replays. The receiver puts the message itself under its key.
 */
public class ProfileMessage extends Message {

	private int xOffset;

	private int yOffset;

	/**
	 * Sent as our own screen size, so the sender is the current user.
	 */
	public ProfileMessage() {
		super(UserSession.getUserId());
		xOffset = LayoutUtils.getScreenWidth();
		yOffset = LayoutUtils.heightPercent(1);
	}

	public int getXOffset() {
		return xOffset;
	}

	public int getYOffset() {
		return yOffset;
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		intent.putExtra(action, this);
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		String[] parts = body.split("\u001d");
		xOffset = NumberParser.toIntegerOrNull(unescape(parts[0]));
		yOffset = NumberParser.toIntegerOrNull(unescape(parts[1]));
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, Integer.toString(xOffset));
		b.append("\u001d");
		appendEscaped(b, Integer.toString(yOffset));
		b.append("\u001d");
		return b.toString();
	}
}
