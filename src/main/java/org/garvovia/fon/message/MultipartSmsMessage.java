package org.garvovia.fon.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.garvovia.fon.util.NumberParser;

/**
 * One part of a frame too long for its transport. The part number (from 0), the number of parts
 * and the id shared by the parts of one frame follow the header; the chunk of the frame follows
 * them as it is. message.sms.SmsPartAssembler joins the parts and processes the whole frame.
 */
public class MultipartSmsMessage extends Message {

	/** The last part id given out; every split frame takes the next one. */
	private static final AtomicLong lastPartId = new AtomicLong(new Date().getTime());

	private int partNo;

	private int count;

	private String partId;

	private String chunk;

	public MultipartSmsMessage() {
	}

	private MultipartSmsMessage(int partNo, int count, String partId, String chunk) {
		this.partNo = partNo;
		this.count = count;
		this.partId = partId;
		this.chunk = chunk;
	}

	/**
	 * Cuts data into chunks of at most size characters; a cut never splits a surrogate pair.
	 */
	public static MultipartSmsMessage[] split(String data, int size) {
		ArrayList<String> chunks = new ArrayList<String>();
		int start = 0;
		while (start < data.length()) {
			int end = Math.min(start + size, data.length());
			if (end < data.length() && Character.isHighSurrogate(data.charAt(end - 1))) {
				end--;
			}
			chunks.add(data.substring(start, end));
			start = end;
		}
		String partId = Long.toString(lastPartId.incrementAndGet());
		MultipartSmsMessage[] parts = new MultipartSmsMessage[chunks.size()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = new MultipartSmsMessage(i, parts.length, partId, chunks.get(i));
		}
		return parts;
	}

	/**
	 * A part does nothing on its own; SmsPartAssembler processes the joined frame.
	 */
	@Override
	public void process(Context context) {
	}

	public int getPartNo() {
		return partNo;
	}

	public int getCount() {
		return count;
	}

	public String getPartId() {
		return partId;
	}

	public String getChunk() {
		return chunk;
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		String[] parts = body.split("\u001d", 4);
		partNo = NumberParser.toIntegerOrNull(unescape(parts[0]));
		count = NumberParser.toIntegerOrNull(unescape(parts[1]));
		partId = unescape(parts[2]);
		chunk = parts[3];
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, Integer.toString(partNo));
		b.append("\u001d");
		appendEscaped(b, Integer.toString(count));
		b.append("\u001d");
		appendEscaped(b, partId);
		b.append("\u001d");
		b.append(chunk);
		return b.toString();
	}
}
