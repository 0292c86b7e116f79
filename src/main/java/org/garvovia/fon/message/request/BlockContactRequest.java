/*
 * Sent in the add-contact wire format, under its own type code sbc.
 */
package org.garvovia.fon.message.request;

public class BlockContactRequest extends AddContactRequest {
}
