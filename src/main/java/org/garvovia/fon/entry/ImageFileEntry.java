/*
 * File entries for images, stored as type 18 and shown with the addImageFileEntry command.
 */
package org.garvovia.fon.entry;

import android.net.Uri;

import java.io.File;
import java.util.Date;

public class ImageFileEntry extends FileEntry {

	public ImageFileEntry(Date date, String userId, String chatId, int status, String text, long rowId, String filePath, String styleClasses)   {
		// The stored path is already a file URI string.
		super(date, userId, chatId, status, text, rowId, filePath, styleClasses);
	}

	public ImageFileEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String filePath)   {
		super(date, userId, chatId, status, text, remote, Uri.fromFile(new File(filePath)).toString());
	}

	@Override
	protected String getCommand()   {
		return "addImageFileEntry";
	}

	@Override
	protected int getEntryType() {
		return 18;
	}
}
