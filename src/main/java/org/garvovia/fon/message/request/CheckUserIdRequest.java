/*
 * Sends only the base frame, under type code ch, with no extra fields.
 */
package org.garvovia.fon.message.request;

public class CheckUserIdRequest extends Request {
}
