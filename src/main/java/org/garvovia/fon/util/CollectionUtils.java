package org.garvovia.fon.util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public class CollectionUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Swaps keys and values. If two keys share a value, only one of them survives.
     */
    public static <K, V> Hashtable<V, K> invertTable(Hashtable<K, V> table) {
        Hashtable<V, K> inverted = new Hashtable<V, K>();
        for (Map.Entry<K, V> entry : table.entrySet()) {
            inverted.put(entry.getValue(), entry.getKey());
        }
        return inverted;
    }

    /**
     * Does not decode: it returns its input unchanged. Its only caller (TimerUtils.loadKeys, which
     * nothing calls) feeds it hidden constants, and no decoder for those is written here.
     */
    public static String decodeHexPairs(String hidden) {
        return hidden;
    }
}
