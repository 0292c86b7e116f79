package org.garvovia.fon.message;

import android.content.Context;

public class TypedMessage extends Message {

	/**
	 * userId is stored in text, and process ignores every field.
	 */
	public TypedMessage(int type, String userId, long timestamp) {
		this.kind = type;
		this.text = userId;
		this.time = timestamp;
	}

	private int kind;

	private String text;

	private long time; 

	@Override
	public void process(Context context) {
		
	}

}
