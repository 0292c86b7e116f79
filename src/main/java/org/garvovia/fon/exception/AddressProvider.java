package org.garvovia.fon.exception;

/**
 * Hands connections their address callback. The connections only keep it, so one shared instance
 * serves them all.
 */
public class AddressProvider implements Callback {

    private static final AddressProvider callback = new AddressProvider();

    private AddressProvider() {
    }

    public static Callback getCallback() {
        return callback;
    }
}
