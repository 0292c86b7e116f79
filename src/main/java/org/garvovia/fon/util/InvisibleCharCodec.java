/*
 * Translates text one character at a time through a fixed table built once when the class loads.
 * encode swaps each mapped source character for its replacement. decode looks each character up in
 * decodeMap, which CollectionUtils.invertTable builds from the same table. All 64 replacement
 * characters are distinct, so no two source characters share one. Every mapping is one character
 * to one character and unmapped characters pass through, so both methods keep the length of their
 * input.
 */
package org.garvovia.fon.util;

import java.util.Hashtable;

/**
 * Maps digits, letters, '-' and '_' to control or invisible characters and back.
 */
public class InvisibleCharCodec {
    /**
     * Keys are single source characters, and each value is a one-character String that encode can
     * append directly.
     */
    private static final Hashtable<Character, String> encodeMap;
    /**
     * Keys are one-character Strings, so decode can look up String.valueOf of each input
     * character; values are the original source characters.
     */
    private static final Hashtable<String, Character> decodeMap;

    static {
        encodeMap = new Hashtable<Character, String>();

        // Character.forDigit(n, 10) yields the digit characters '0' to '9', so these ten keys are
        // the decimal digits.
        encodeMap.put(Character.forDigit(0, 10), Character.toString((char) 1));
        encodeMap.put(Character.forDigit(1, 10), Character.toString((char) 2));
        encodeMap.put(Character.forDigit(2, 10), Character.toString((char) 3));
        encodeMap.put(Character.forDigit(3, 10), Character.toString((char) 4));
        encodeMap.put(Character.forDigit(4, 10), Character.toString((char) 5));
        encodeMap.put(Character.forDigit(5, 10), Character.toString((char) 6));
        encodeMap.put(Character.forDigit(6, 10), Character.toString((char) 7));
        encodeMap.put(Character.forDigit(7, 10), Character.toString((char) 8));
        encodeMap.put(Character.forDigit(8, 10), Character.toString((char) 9));
        encodeMap.put(Character.forDigit(9, 10), Character.toString((char) 16));
        encodeMap.put('a', Character.toString((char) 17));
        encodeMap.put('b', Character.toString((char) 18));
        encodeMap.put('c', Character.toString((char) 19));
        encodeMap.put('d', Character.toString((char) 20));
        encodeMap.put('e', Character.toString((char) 21));
        encodeMap.put('f', Character.toString((char) 22));
        encodeMap.put('g', Character.toString((char) 12));
        encodeMap.put('h', Character.toString((char) 11));
        encodeMap.put('i', Character.toString((char) 0xFE0B));
        encodeMap.put('j', Character.toString((char) 0x0085));
        encodeMap.put('k', Character.toString((char) 0x00A0));
        encodeMap.put('l', Character.toString((char) 0x2000));
        encodeMap.put('m', Character.toString((char) 0x2001));
        encodeMap.put('n', Character.toString((char) 0x2002));
        encodeMap.put('o', Character.toString((char) 0x2003));
        encodeMap.put('p', Character.toString((char) 0x2004));
        encodeMap.put('q', Character.toString((char) 0x2005));
        encodeMap.put('r', Character.toString((char) 0x2006));
        encodeMap.put('s', Character.toString((char) 0x2007));
        encodeMap.put('t', Character.toString((char) 0x2008));
        encodeMap.put('u', Character.toString((char) 0x2009));
        encodeMap.put('v', Character.toString((char) 0x200A));
        encodeMap.put('w', Character.toString((char) 0x2028));
        encodeMap.put('x', Character.toString((char) 0x2029));
        encodeMap.put('y', Character.toString((char) 0xFE0C));
        encodeMap.put('z', Character.toString((char) 0x205F));
        encodeMap.put('A', Character.toString((char) 0x3000));
        encodeMap.put('B', Character.toString((char) 0x200B));
        encodeMap.put('C', Character.toString((char) 0x200C));
        encodeMap.put('D', Character.toString((char) 0x200D));
        encodeMap.put('E', Character.toString((char) 0x2060));
        encodeMap.put('F', Character.toString((char) 0xFEFF));
        encodeMap.put('G', Character.toString((char) 0x2800));
        encodeMap.put('H', Character.toString((char) 0xFE0F));
        encodeMap.put('I', Character.toString((char) 0xFE0E));
        encodeMap.put('J', Character.toString((char) 0xFE0D));
        encodeMap.put('K', Character.toString((char) 0x200E));
        encodeMap.put('L', Character.toString((char) 0x200F));
        encodeMap.put('M', Character.toString((char) 0x202A));
        encodeMap.put('N', Character.toString((char) 0x202B));
        encodeMap.put('O', Character.toString((char) 0x202C));
        encodeMap.put('P', Character.toString((char) 0x202D));
        encodeMap.put('Q', Character.toString((char) 0x202E));
        encodeMap.put('R', Character.toString((char) 0x202F));
        encodeMap.put('S', Character.toString((char) 0x2061));
        encodeMap.put('T', Character.toString((char) 0x2062));
        encodeMap.put('U', Character.toString((char) 0x2063));
        encodeMap.put('V', Character.toString((char) 0x2064));
        encodeMap.put('W', Character.toString((char) 0x2065));
        encodeMap.put('X', Character.toString((char) 0x2066));
        encodeMap.put('Y', Character.toString((char) 0x2067));
        encodeMap.put('Z', Character.toString((char) 0x2068));
        encodeMap.put('-', Character.toString((char) 0xFE0A));
        encodeMap.put('_', Character.toString((char) 0xFE09));

        // This must run after every put above, since the inverse is built once from the finished
        // table and neither map is changed afterwards.
        decodeMap = CollectionUtils.invertTable(encodeMap);
    }

    /**
     * Blank input, as StringUtils judges it, gives "". Characters without a mapping, such as
     * spaces or punctuation, are copied as they are, so the output keeps the input's length.
     */
    public static String encode(String string) {
        // Example: "a1" becomes the characters with codes 17 and 2, two characters long like the
        // input.
        StringBuilder builder = new StringBuilder();
        if (StringUtils.isNotBlank(string)) {
            int length = string.length();
        
            for (int i = 0; i < length; i++) {
                // Boxing to Character matches the key type of encodeMap.
                Character c = string.charAt(i);
            
                if (encodeMap.containsKey(c)) {
                    builder.append(encodeMap.get(c));
                } else {
                    builder.append(c);
                }
            }
        }
        
        return builder.toString();
    }

    /**
     * Unlike encode, there is no blank check: null input throws NullPointerException on length(),
     * and an empty string returns empty. Any character present in decodeMap is treated as encoded,
     * including one that stood in the plain text before encoding. Such a character therefore comes
     * back as a letter, digit, '-' or '_'.
     */
    public static String decode(String string) {
        StringBuilder builder = new StringBuilder();

        int length = string.length();

        for (int i = 0; i < length; i++) {
            String s = String.valueOf(string.charAt(i));
            
            if (decodeMap.containsKey(s)) {
                builder.append(decodeMap.get(s));
            } else {
                builder.append(s);
            }
        }

        return builder.toString();
    }
}
