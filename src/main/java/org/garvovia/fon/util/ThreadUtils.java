/*
 * Pauses the calling thread for up to millis milliseconds by waiting on its own monitor; an
 * interrupt is logged and ends the pause early.
 */
package org.garvovia.fon.util;

import org.garvovia.fon.exception.ErrorLogger;

public class ThreadUtils {
    public static void sleep(final int millis) {
        synchronized(Thread.currentThread()) {
            try {
                Thread.currentThread().wait(millis);
            } catch (final InterruptedException e) {
                ErrorLogger.log(e);
            }
        }
    }
}
