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

	private Integer status;
	
	private Integer score;
	
	private Integer weight;
	
	public SpeechEntry toEntity() {
		int outBoxStatus = EntryFactory.DeliveryStatus.PENDING.getCode();
		return new SpeechEntry(
				new Date(), getUserId(), groupChatId,
				outBoxStatus, status.toString(),
				true, createdTime, score, weight);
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
		// Limit 3 puts everything after the second separator into weight. Fewer than three fields
		// throws.
		String parts[] = body.split("\u001d", 3);
		status = NumberParser.toIntegerOrNull(parts[0]);
		score = NumberParser.toIntegerOrNull(parts[1]);
		weight = NumberParser.toIntegerOrNull(parts[2]);
	 }
	 
		@Override
		public String toString() {
			StringBuilder b = new StringBuilder(super.toString())
				.append(status)
				.append("\u001d")
				.append(score)
				.append("\u001d")
				.append(weight);			
			return b.toString();
		}

}
