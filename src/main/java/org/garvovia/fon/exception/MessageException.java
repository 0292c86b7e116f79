/*
 * Checked exception that carries the MessageBase that failed, readable through getError.
 */
package org.garvovia.fon.exception;

import org.garvovia.fon.message.MessageBase;

public class MessageException extends Exception {

    private MessageBase error;

    public MessageException(MessageBase failed) {
        this.error = failed;
    }
    
    public MessageBase getError() {
		return error;
	}
}
