package org.garvovia.fon.exception;

import android.app.Activity;
import android.util.Log;

/**
 * Writes caught exceptions to the Android log.
 */
public class ErrorLogger {

    private static final String TAG = "fon";

    /**
     * Kept per activity by SleekActivity; logging itself goes through the static log, so the
     * activity is not needed.
     */
    public ErrorLogger(Activity activity) {
    }

    /**
     * Logs the throwable with its stack trace. Never throws, also not for null.
     */
    public static void log(Throwable throwable) {
        try {
            Log.e(TAG, String.valueOf(throwable), throwable);
        } catch (Throwable ignore) {
        }
    }
}
