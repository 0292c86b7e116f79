package org.garvovia.fon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.exception.ErrorLogger;

/**
 * In-memory typed cache over the app's default SharedPreferences. putValue changes memory only;
 * callers persist through getPrefs(), under PrefKey.X.toString() as the key.
 */
public class Preferences {

    /**
     * Every key has a non-null default of the type its readers cast to.
     */
    public enum PrefKey {
        AUTOPLAYSOUND_KEY(Boolean.TRUE),
        SPEECH_KEY(Boolean.FALSE),
        ISGL_KEY(Integer.valueOf(0)),
        TRANSLOCALE_KEY(""),
        BODYBACKRGROUND_COLOR_KEY(Integer.valueOf(Color.TRANSPARENT)),
        BODYBACKRGROUND_IMAGE_KEY(""),
        BRUSHTYPE_KEY(BrushType.BASIC),
        DRAWCOLOR_KEY(Integer.valueOf(Color.BLACK)),
        DRAWCOLOR2_KEY(Integer.valueOf(Color.BLACK)),
        DRAWBGCOLOR_KEY(Integer.valueOf(Color.WHITE)),
        GLIT_KEY(""),
        TEXTACTION_KEY(""),
        /**
         * An Integer colour, or in memory the glitter code (a String) that replaces it.
         */
        TEXTCOLOR_KEY(Integer.valueOf(Color.BLACK)),
        /**
         * 0 means no second colour.
         */
        TEXTCOLOR2_KEY(Integer.valueOf(0)),
        TEXTFLIP_KEY(""),
        TEXTFONZTYLE_KEY(""),
        TEXTSHADOW_KEY(""),
        TEXTSTYLECLASSES_KEY(""),
        /**
         * The entry type of the text effect; 1 is plain text.
         */
        TEXTSTYLEFX_KEY(Integer.valueOf(1)),
        /**
         * host:port of the directory server.
         */
        MAINSERVER_KEY("192.168.43.128:1234"),
        IRCSERVER_KEY("127.0.0.1:6667"),
        /**
         * Base URL of the web stand-in (e.g. "http://127.0.0.1:8089"); blank means the real hosts.
         */
        WEBHOST_KEY("");

        private final Object defaultValue;

        PrefKey(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Values loaded or put, keyed by PrefKey.toString(). A key without an entry reads its default.
     */
    private static final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    private static SharedPreferences prefs;

    /**
     * Replaces what memory holds with the stored values. Start-up calls it before BrushSettings or EntryFactory
     * first run. Values stored in another form (e.g. as their string form) are typed back by the
     * key's default type; one that does not convert is logged and keeps the default. A stored
     * glitter takes the place of the text colour, as TextStyleActivity.updateSettings does.
     */
    public static void load(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, ?> stored = prefs.getAll();
        values.clear();
        for (PrefKey key : PrefKey.values()) {
            Object value = stored.get(key.toString());
            if (value != null) {
                try {
                    values.put(key.toString(), toType(key, value));
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
        String glit = (String) getValue(PrefKey.GLIT_KEY);
        if (StringUtils.isNotBlank(glit)) {
            putValue(PrefKey.TEXTCOLOR_KEY, glit);
        }
    }

    private static Object toType(PrefKey key, Object value) {
        Object defaultValue = key.defaultValue;
        if (defaultValue.getClass().isInstance(value)) {
            return value;
        }
        String text = value.toString();
        if (defaultValue instanceof Integer) {
            // TEXTCOLOR_KEY may hold a glitter code instead of a number.
            return key == PrefKey.TEXTCOLOR_KEY && NumberParser.toIntegerOrNull(text) == null
                    ? text : Integer.valueOf(text);
        }
        if (defaultValue instanceof Boolean) {
            return Boolean.valueOf(text);
        }
        if (defaultValue instanceof BrushType) {
            return BrushType.valueOf(text);
        }
        return text;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Never null: a key without a value gives its default.
     */
    public static Object getValue(PrefKey key) {
        Object value = values.get(key.toString());
        return value == null ? key.defaultValue : value;
    }

    /**
     * Null removes the value, so the key reads its default again.
     */
    public static void putValue(PrefKey key, Object value) {
        if (value == null) {
            values.remove(key.toString());
        } else {
            values.put(key.toString(), value);
        }
    }

    /**
     * The given default is used when no Integer was loaded or put for the key.
     */
    public static int getInt(PrefKey key, int defaultValue) {
        Object value = values.get(key.toString());
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    /**
     * The given default is used when no String was loaded or put for the key.
     */
    public static String getString(PrefKey key, String defaultValue) {
        Object value = values.get(key.toString());
        return value instanceof String ? (String) value : defaultValue;
    }

    public static boolean getBoolean(PrefKey key, boolean defaultValue) {
        return getBoolean(key.toString(), defaultValue);
    }

    /**
     * key is a PrefKey name. The given default is used when no Boolean was loaded or put for it.
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static BrushType getBrushType() {
        return (BrushType) getValue(PrefKey.BRUSHTYPE_KEY);
    }
}
