/*
 * Sends only the base frame, under type code st, with no extra fields.
 */
package org.garvovia.fon.message.request;

public class LogoutRequest extends Request {

}
