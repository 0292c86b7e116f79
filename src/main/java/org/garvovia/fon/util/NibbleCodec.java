package org.garvovia.fon.util;

/**
 * Packs the numeric fields of an ICE candidate (foundation, priority) for SdpConverter: each pair
 * of decimal digits becomes one character, and a digit left without a partner becomes one
 * character of its own. Other characters are copied. The packed characters lie in U+4E00 to
 * U+4E6D, so none is a space or a separator (~, ツ, control characters) of the candidate line,
 * and none appears in an ICE field, which makes unpackToDigits(packDigitPairs(s)) give s back.
 */
public class NibbleCodec {

    private static final char PAIR_BASE = '\u4E00';
    private static final char SINGLE_BASE = (char) (PAIR_BASE + 100);

    public static String packDigitPairs(String digits) {
        StringBuilder packed = new StringBuilder();
        int length = digits.length();
        int i = 0;
        while (i < length) {
            char c = digits.charAt(i);
            if (isDigit(c) && i + 1 < length && isDigit(digits.charAt(i + 1))) {
                packed.append((char) (PAIR_BASE + (c - '0') * 10 + (digits.charAt(i + 1) - '0')));
                i += 2;
            } else {
                packed.append(isDigit(c) ? (char) (SINGLE_BASE + (c - '0')) : c);
                i++;
            }
        }
        return packed.toString();
    }

    public static String unpackToDigits(String packed) {
        StringBuilder digits = new StringBuilder();
        int length = packed.length();
        for (int i = 0; i < length; i++) {
            char c = packed.charAt(i);
            if (c >= PAIR_BASE && c < SINGLE_BASE) {
                int pair = c - PAIR_BASE;
                digits.append((char) ('0' + pair / 10)).append((char) ('0' + pair % 10));
            } else if (c >= SINGLE_BASE && c < SINGLE_BASE + 10) {
                digits.append((char) ('0' + (c - SINGLE_BASE)));
            } else {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
