package org.garvovia.fon.util;

/**
 * Parses decimal numbers. Null or unparsable input gives null instead of an exception.
 */
public class NumberParser {

    public static Integer toIntegerOrNull(String string) {
        try {
            return Integer.valueOf(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long toLongOrNull(String string) {
        try {
            return Long.valueOf(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Null is checked first, because Float.valueOf(null) throws NullPointerException.
     */
    public static Float toFloatOrNull(String string) {
        if (string == null) {
            return null;
        }
        try {
            return Float.valueOf(string);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
