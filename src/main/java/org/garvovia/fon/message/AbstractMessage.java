/*
 * Writes a header of the escaped action between two fixed marker characters for its subclasses;
 * its parse does nothing.
 */
package org.garvovia.fon.message;

public abstract class AbstractMessage extends Message {

	public AbstractMessage() {
	}
	
	public AbstractMessage(String userId, Long entryId, Long createdTime) {
		super(userId, entryId, createdTime);
	}

	@Override
	public void parse(String body) {
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("\u30c4");
		appendEscaped(b, action);
		return b.append("\u2069").toString();
	}
}
