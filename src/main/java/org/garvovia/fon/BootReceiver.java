package org.garvovia.fon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;

/**
 * Runs when the phone has started (BOOT_COMPLETED) and takes the user id back into the session.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        reloadUserId(context);
    }

    /**
     * Sets the session's user id to the one kept in the app's default settings, where
     * MainActivity keeps it under MainActivity.USERID_PREF. Without a context the application's
     * is used.
     */
    public static void reloadUserId(Context context) {
        if (context == null) {
            context = AppInitializer.getAppContext();
        }
        UserSession.setUserId(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(MainActivity.USERID_PREF, null));
    }
}
