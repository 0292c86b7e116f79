/*
 * Marks a stored message as SENT: process updates its status in ChatDatabase by id, then
 * broadcasts locally with the id under MESSAGEID_KEY. The written form is super.toString()
 * followed directly by the id, with no separator.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;

import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.NumberParser;

public class MessageSentMessage extends Message {

	private long messageId;
	
	public MessageSentMessage() {		
	}
	
	public MessageSentMessage(long messageId) {
		this.messageId = messageId;
	}
	
    @Override
    public void process(Context context) {        
    	ChatDatabase.updateMessageStatus(Long.valueOf(this.messageId), EntryFactory.DeliveryStatus.SENT);
    	Intent intent = createIntent();
    	intent.putExtra(AppLinks.IntentKey.MESSAGEID_KEY.toString(), this.messageId);
    	AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
    }
    
    @Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// The whole body is the id; a null from toLongOrNull throws NullPointerException when
		// unboxed into the long field.
		this.messageId = NumberParser.toLongOrNull(body);
	}
	
    @Override
	public String toString() {
	    StringBuilder b = new StringBuilder(super.toString())
	    .append(messageId);
	    return b.toString();
	}
}
