package org.garvovia.fon.entry;

import android.net.Uri;

import java.io.File;
import java.util.Date;

public class ImageFileEntry extends FileEntry {

	public ImageFileEntry(Date date, String label, String text, int level, String source, long time, String filePath, String script)   {
		// The stored path is already a file URI string. The third argument fills the superclass
		// source slot and the fifth its text slot.
		super(date, label, text, level, source, time, filePath, script);
	}

	public ImageFileEntry(Date date, String label, String text, int level, String source, boolean sent, String filePath)   {
		super(date, label, text, level, source, sent, Uri.fromFile(new File(filePath)).toString());
	}

	@Override
	protected String getCommand()   {
		return "addImageFileEntry";
	}

	@Override
	protected int getEntryType() {
		// 18 matches the fromDbString case that reads a file path from field 7.
		return 18;
	}
}
