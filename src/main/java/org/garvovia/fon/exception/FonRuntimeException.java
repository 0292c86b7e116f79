/*
 * Unchecked exception with only a no-argument constructor, so it carries no message.
 */
package org.garvovia.fon.exception;

public class FonRuntimeException extends RuntimeException {

	public FonRuntimeException() {
    }

}
