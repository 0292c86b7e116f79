/*
 * Checked exception whose optional message is passed straight to Exception.
 */
package org.garvovia.fon.exception;

public class FonException extends Exception {
	
    public FonException() {
        super();
    }
    
    public FonException(String text) {
    	super(text);
    }
}
