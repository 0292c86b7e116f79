/*
 * Text entries rebuilt from stored fields exactly as EntryRequest does, differing only in the
 * sendTextImage script command.
 */
package org.garvovia.fon.entry;

import java.util.Date;

public class TextImageEntry extends EntryRequest {

	public TextImageEntry(Date date, String userId, String chatId, int status, String text, String styleClasses, String color, Integer color2, String sound, String extraInfo, long rowId)   {
		super(date, userId, chatId, status, text, styleClasses, color, color2, sound, extraInfo, rowId);
	}

	@Override
	protected String getCommand()   {
		return "sendTextImage";
	}

}
