/*
 * Holds a static instance table and an id counter; reset replaces the table and restarts ids at
 * zero.
 */
package org.garvovia.fon.entry;

import java.util.Hashtable;

public class EntryRegistry2 {

    private static Hashtable<Integer, EntryRegistry2> instances;
    private static int nextId;

    public static void reset() {
        instances = new Hashtable<Integer, EntryRegistry2>();
        nextId = 0;
    }
}
