/*
 * Cancels java.util.Timer objects, either one at a time or every value in a table, which is then
 * emptied. It also sets AppConfig's two ids from fixed hex strings chosen by the demo flag.
 */
package org.garvovia.fon.util;

import java.util.Hashtable;
import java.util.Timer;

public class TimerUtils {

    public static <T> void cancelAllTimers(final Hashtable<T, Timer> timers) {
        for(final Timer timer : timers.values()) {
            cancelTimer(timer);
        }
        timers.clear();
    }

    public static void cancelTimer(final Timer timer) {
        // Null timers are skipped and any error from cancel is ignored.
        if(timer != null) {
            try {
                timer.cancel();
            } catch (final Exception ignore) {
            }
        }
    }

    public static void loadKeys(final boolean demo) {
        if(demo) {
            // Only the demo branch swallows decoding errors; the other branch lets them propagate
            // to the caller.
            try {
                AppConfig.primaryId = CollectionUtils.decodeHexPairs("538974238723894723");
                AppConfig.secondaryId = CollectionUtils.decodeHexPairs("538474238723894724");
            } catch(final Exception ignore) {}
        } else {
            AppConfig.primaryId = CollectionUtils.decodeHexPairs("52625170005676");
            AppConfig.secondaryId = CollectionUtils.decodeHexPairs("666264005676");
        }
    }
}
