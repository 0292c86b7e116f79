package org.garvovia.fon.message;

import java.io.IOException;

/**
 * A picture sent over the direct link: a BinaryFileMessage of the file channel's image type 3,
 * travelling under its own key.
 */
public class ImageMessage extends BinaryFileMessage {

	public ImageMessage() {
	}

	/**
	 * entryId takes the entry's row id and createdTime its creation time.
	 */
	public ImageMessage(String filePath, Long entryId, Long createdTime) throws IOException {
		super(3, filePath, entryId, createdTime);
	}
}
