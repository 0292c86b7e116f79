package org.garvovia.fon.util;

/**
 * Resources of the application context, for code that has no Context of its own.
 */
public class AppContext {

    /**
     * Works in static and enum initialisers, because AppInitializer.onCreate keeps the context
     * before any activity starts.
     */
    public static String getString(int resId) {
        return AppInitializer.getAppContext().getString(resId);
    }
}
