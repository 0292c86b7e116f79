package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.util.Vector;

import org.garvovia.fon.touch.TouchRecord;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.StringUtils;

/**
 * Live drawing strokes. The strokes follow the header as TouchRecord.serialize writes them,
 * escaped; the receiver broadcasts them under the canvas path key.
 */
public class VectorMessage extends Message {

	protected Vector<TouchRecord> items;

	public VectorMessage() {
	}

	public VectorMessage(String userId, Vector<TouchRecord> items) {
		super(userId);
		this.items = items;
	}

	/**
	 * entryId takes the entry's row id and createdTime its creation time.
	 */
	public VectorMessage(String userId, Vector<TouchRecord> items, Long entryId, Long createdTime) {
		super(userId, entryId, createdTime);
		this.items = items;
	}

	@Override
	public void process(Context context) {
		Intent intent = createIntent();
		intent.putExtra(MessageType.CANVASPATH_MESSAGE.getKey(), items);
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// An empty stroke list is written as an empty body.
		if (StringUtils.isBlank(body)) {
			items = new Vector<TouchRecord>();
		} else {
			items = TouchRecord.parse(unescape(body));
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, TouchRecord.serialize(items));
		return b.toString();
	}
}
