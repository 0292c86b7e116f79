package org.garvovia.fon.message;

import android.content.Context;

import org.garvovia.fon.message.sdp.PeerFacade;

/**
 * A WebRTC signal: type 1 carries an offer's session header, 3 an answer's, 2 ICE candidates
 * ("c1~c2~"). The signal is written as it is, not through the field codec: SdpConverter's
 * compressed characters are the codec's own targets and would be turned into letters and digits.
 */
public class RtcMessage extends Message {

	private short type;

	private String signal;

	public RtcMessage() {
	}

	public RtcMessage(short type, String body) {
		this.type = type;
		this.signal = body;
	}

	@Override
	public void process(Context context) {
		switch (type) {
		case 1:
			PeerFacade.acceptOffer(userId, signal);
			break;
		case 2:
			PeerFacade.addCandidates(userId, signal);
			break;
		case 3:
			PeerFacade.acceptAnswer(userId, signal);
			break;
		}
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// Only the first separator counts; the signal is the rest as written.
		String[] parts = body.split("\u001d", 2);
		type = Short.parseShort(unescape(parts[0]));
		signal = parts[1];
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, Short.toString(type));
		b.append("\u001d");
		b.append(signal);
		return b.toString();
	}
}
