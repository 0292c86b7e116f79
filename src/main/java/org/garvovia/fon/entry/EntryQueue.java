/*
 * Holds an ordered list of script entries for one id, along with its creation time. After clear,
 * the list, name and time are all null, so getEntries returns null.
 */
package org.garvovia.fon.entry;

import java.util.Date;
import java.util.LinkedList;

public class EntryQueue {

    private Date created = new Date();

    private String name;

    private LinkedList<ScriptEntry> entries;

    public EntryQueue(String id) {
        this.name = id;
        this.entries = new LinkedList<ScriptEntry>();
    }

    public void clear() {
        entries.clear();
        entries = null;
        name = null;
        created = null;
    }

    public LinkedList<ScriptEntry> getEntries() {
        return entries;
    }
}
