package org.garvovia.fon.entry;

import java.util.Date;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.TypedMessage;

/**
 * Entry holding an image.
 */
public class ImageEntry extends PersistentEntry {

	/**
	 * fromDbString uses this constructor for type 2.
	 */
	public ImageEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses )   {
		super(date, userId, chatId, status, text, rowId, styleClasses);
	}

	public ImageEntry(Date date, String userId, String chatId, int status, String text, long rowId, boolean remote)   {
		super(date, userId, chatId, status, text, rowId, remote);
	}

	/**
	 * The only constructor here that stores, through the storing superclass constructor, with
	 * null style classes.
	 */
	public ImageEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long remoteTime)   {
		super(date, userId, chatId, status, text, remote, null, remoteTime);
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
		// The message carries the prefixed text, not the bare text.
		return new TypedMessage(18, getText(), getDate().getTime());
	}
}
