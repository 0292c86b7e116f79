package org.garvovia.fon.util;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Null-safe Bundle access: a null bundle reads as null, and null values are not written.
 */
public class BundleUtils {

    public static String getString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    /**
     * A missing key gives null, not 0.
     */
    public static Integer getInteger(Bundle bundle, String key) {
        return bundle == null || !bundle.containsKey(key) ? null : Integer.valueOf(bundle.getInt(key));
    }

    /**
     * Stored as a String array (see putStringArray), so it reads back as String[].
     */
    public static String[] getStringArray(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getStringArray(key);
    }

    public static void putString(Bundle bundle, String key, String value) {
        if (bundle != null && value != null) {
            bundle.putString(key, value);
        }
    }

    public static void putInteger(Bundle bundle, String key, Integer value) {
        if (bundle != null && value != null) {
            bundle.putInt(key, value);
        }
    }

    public static void putStringArray(Bundle bundle, String key, String[] value) {
        if (bundle != null && value != null) {
            bundle.putStringArray(key, value);
        }
    }

    public static void putSerializable(Bundle bundle, String key, Serializable value) {
        if (bundle != null && value != null) {
            bundle.putSerializable(key, value);
        }
    }
}
