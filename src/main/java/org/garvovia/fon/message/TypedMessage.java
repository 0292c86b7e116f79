/*
 * Holds a kind, text and time set only by its one constructor; since that constructor takes
 * arguments, the class has no no-argument constructor.
 */
package org.garvovia.fon.message;

import android.content.Context;

public class TypedMessage extends Message {

	/**
	 * process ignores every field.
	 */
	public TypedMessage(int type, String text, long time) {
		this.kind = type;
		this.text = text;
		this.time = time;
	}

	private int kind;

	private String text;

	private long time; 

	@Override
	public void process(Context context) {
		
	}

}
