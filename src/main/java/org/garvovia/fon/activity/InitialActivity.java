package org.garvovia.fon.activity;

/**
 * Holds the display choice that the chat screen reads. It shows no screen of its own.
 */
public final class InitialActivity {

	/**
	 * True when the chat shows no icon row, so its menu keeps send, VR scene and 3-D text. False
	 * (the default) lets the chat remove those menu items, since its icon row shows them.
	 */
	public static boolean isNoIcons;
}
