package org.garvovia.fon.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    /**
     * Blank means null, empty or only ' ' characters: no trim and no Character.isWhitespace,
     * because InvisibleCharCodec encodes digits and letters to control and space-like characters
     * (a field "123" becomes U+0002 U+0003 U+0004), and an encoded field must never count as blank.
     */
    public static boolean isBlank(String string) {
        if (string == null) {
            return true;
        }
        int length = string.length();
        for (int i = 0; i < length; i++) {
            if (string.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String string) {
        return !isBlank(string);
    }

    /**
     * True for a null or empty array, or one whose every element is blank.
     */
    public static boolean isBlankArray(String[] strings) {
        if (strings != null) {
            for (String string : strings) {
                if (isNotBlank(string)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null gives "", anything else its toString().
     */
    public static String nullToEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * A blank value becomes a single space, so the field is never empty in a split string.
     */
    public static String blankToSpace(String string) {
        return isBlank(string) ? " " : string;
    }

    /**
     * Appends a non-blank value, separated by a space from what the builder already holds.
     */
    public static void appendIfNotBlank(StringBuilder builder, String string) {
        if (isNotBlank(string)) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(string);
        }
    }

    /**
     * Spaces become "%20", so a file path can be used in a URL. Null stays null.
     */
    public static String replaceSpaces(String path) {
        return path == null ? null : path.replace(" ", "%20");
    }

    public static String urlEncode(String text) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, "UTF-8");
    }

    /**
     * Returns the characters in reverse order.
     */
    public static String reverse(String string) {
        return new StringBuilder(string).reverse().toString();
    }

    public static String bytesToUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
