package org.garvovia.fon.entry;

import java.util.Date;

/**
 * Same as EntryRequest except for the command it sends.
 */
public class TextImageEntry extends EntryRequest {

	public TextImageEntry(Date date, String label, String source, int level, String text, String script, String status, Integer code, String faces, String proverb, long time)   {
		super(date, label, source, level, text, script, status, code, faces, proverb, time);
	}

	@Override
	protected String getCommand()   {
		return "sendTextImage";
	}

}
