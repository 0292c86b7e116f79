/*
 * Toolbar button whose tap calls the activity's clear; getText supplies its single-character
 * label.
 */
package org.garvovia.fon.draw.toolbar;

import org.garvovia.fon.activity.CanvasChatActivity;

public class ClearButton extends ToolButton {

	public ClearButton(CanvasChatActivity activity, int width, int height) {
		super(activity, width, height);
	}

	@Override
	protected String getText() {
		return "\u2297";
	}

	@Override
	protected void perform() {
		activity.clear();
	}
	
}
