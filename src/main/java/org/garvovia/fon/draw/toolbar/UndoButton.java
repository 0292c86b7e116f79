/*
 * Toolbar button whose tap calls the activity's undo, labelled by the single character from
 * getText.
 */
package org.garvovia.fon.draw.toolbar;

import org.garvovia.fon.activity.CanvasChatActivity;

public final class UndoButton extends ToolButton {

	public UndoButton(CanvasChatActivity activity, int width, int height) {
		super(activity, width, height);
	}

	@Override
	protected String getText() {
		return "\u21B6";
	}

	@Override
	protected void perform() {
		activity.undo();
	}
}
