/*
 * Carries a line index, quote type id and speed, and builds a pending SpeechEntry from them that
 * process broadcasts locally and toPacket returns. The written form is super.toString() followed
 * by the three values joined by separators with no trailing one, and parse reads the inherited
 * body back in that order without unescaping.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.SpeechEntry;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.NumberParser;

public class TripleValueMessage extends Message {

	private Integer lineIndex;
	
	private Integer quoteTypeId;
	
	private Integer speed;
	
	public SpeechEntry toEntity() {
		int outBoxStatus = EntryFactory.DeliveryStatus.PENDING.getCode();
		// lineIndex must be non-null since its toString becomes the entry text.
		return new SpeechEntry(
				new Date(), getUserId(), groupChatId,
				outBoxStatus, lineIndex.toString(),
				true, createdTime, quoteTypeId, speed);
	}

	@Override
	public void process(Context context) {
		SpeechEntry entry = toEntity();
		Intent intent = createIntent();
		intent.putExtra(action, (Serializable) entry);
		AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
	}
	
	@Override
	public ScriptEntry toPacket(){
		return toEntity();
	}
	
	 @Override
	 public void parse(String messageBody) {
		super.parse(messageBody);
		// Limit 3 puts everything after the second separator into speed. Fewer than three fields
		// throws.
		String parts[] = body.split("\u001d", 3);
		lineIndex = NumberParser.toIntegerOrNull(parts[0]);
		quoteTypeId = NumberParser.toIntegerOrNull(parts[1]);
		speed = NumberParser.toIntegerOrNull(parts[2]);
	 }
	 
		@Override
		public String toString() {
			// append writes a null value as the text null, and nothing here is escaped.
			StringBuilder b = new StringBuilder(super.toString())
				.append(lineIndex)
				.append("\u001d")
				.append(quoteTypeId)
				.append("\u001d")
				.append(speed);			
			return b.toString();
		}

}
