/*
 * Toolbar button whose tap calls the activity's redo. Its label is blue, set on the paint here and
 * also reported by getColor.
 */
package org.garvovia.fon.draw.toolbar;

import android.graphics.Color;

import org.garvovia.fon.activity.CanvasChatActivity;

public final class RedoButton extends ToolButton {

	public RedoButton(CanvasChatActivity activity, int width, int height) {
		super(activity, width, height);
		paint.setColor(Color.BLUE);
	}

	@Override
	protected String getText() {
		return "\u21B7";
	}

	@Override
	protected void perform() {
		activity.redo();
	}

	@Override
	protected int getColor() {
		return Color.BLUE;
	}
}
