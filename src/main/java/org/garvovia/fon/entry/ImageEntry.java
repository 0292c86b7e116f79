package org.garvovia.fon.entry;

import java.util.Date;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.TypedMessage;

/**
 * Entry holding an image.
 */
public class ImageEntry extends PersistentEntry {

	public ImageEntry(Date date, String label, String source, int level, String status, long time, String groupId )   {
		super(date, label, source, level, status, time, groupId);
	}

	public ImageEntry(Date date, String label, String source, int level, String status, long time, boolean sent)   {
		super(date, label, source, level, status, time, sent);
	}

	/**
	 * The only constructor here that stores, through the storing superclass constructor, with a
	 * null groupId.
	 */
	public ImageEntry(Date date, String label, String text, int level, String status, boolean sent, Long rowId)   {
		super(date, label, text, level, status, sent, null, rowId);
	}

	@Override
	protected String getCommand()   {
		return "addImageEntry";
	}

	@Override
	public String getText() {
		return "file://" + super.getText();
	}

	@Override
	protected int getEntryType() {
		return 2;
	}

	@Override
	public Message getMessage() {
		return new TypedMessage(18, getText(), getDate().getTime());
	}
}
