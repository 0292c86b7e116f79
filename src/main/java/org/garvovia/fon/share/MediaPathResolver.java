package org.garvovia.fon.share;

import android.net.Uri;

import java.io.File;

import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.util.StringUtils;

/**
 * Pictures of people for the chat page.
 */
public class MediaPathResolver {

	/**
	 * The contact's profile picture as a file URI, or "" when it has none.
	 */
	public static String resolveImage(String number, String name) {
		String path = MediaCache.getProfilePath(number);
		if (StringUtils.isNotBlank(path) && new File(path).exists()) {
			return Uri.fromFile(new File(path)).toString();
		}
		return "";
	}
}
