/*
 * Holds static helpers that fan an event out to every registered contact and send a delivery
 * receipt back to a message's source.
 */
package org.garvovia.fon.net;

import android.content.Context;

import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.message.MessageSentMessage;

public class Broadcaster {

  public static void runAllHandlers() {
    for (SmsContact c : ContactRegistry.getContacts()) {
      handleEvent(c);
    }
  }

  public static void deliver(Context ctx, String ip, Long entryId, String sourceId) {
    // entryId must be non-null because it is unboxed, and sourceId must name a registered contact
    // because the lookup result is used without a null check.
    MessageSentMessage msg = new MessageSentMessage(entryId.longValue());
    SmsContact contact = ContactRegistry.findContact(sourceId);
    contact.getSender().deliverTo(ctx, sourceId, msg);
  }

  public static void handleEvent(Contact c) {
  }

}
