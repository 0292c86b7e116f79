package org.garvovia.fon.util;

import android.app.Application;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The Application (android:name in the manifest). It keeps the application context for static
 * access and loads the preferences before any activity runs.
 */
public class AppInitializer extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Preferences.load(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The one LocalBroadcastManager of the app; every sender sends through it.
     */
    public static LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(appContext);
    }
}
