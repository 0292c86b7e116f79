/*
 * Keeps one EntryQueue per user id in a static table that each method creates on first use, so
 * entries can be added without setup. Every method is synchronized on the class, so threads share
 * one table and its checks.
 */
package org.garvovia.fon.entry;

import java.util.Hashtable;

public class EntryRegistry {
    private static Hashtable<String, EntryQueue> queues;

     /**
      * Replaces the table and drops every queue without clearing it.
      */
     public static synchronized void reset() {
        queues = new Hashtable<String, EntryQueue>();
    }  
    
    /**
     * Creates the table on first use, as getQueue and addEntry do.
     */
    public static synchronized void ensureQueue(String userId) {
        if(queues == null) {
            reset();
        }
        if (!queues.containsKey(userId)) {
            queues.put(userId, new EntryQueue(userId));
        }
    }

    /**
     * getQueue makes the queue when it is missing, so adding for an unknown user starts a new
     * queue.
     */
    public static synchronized void addEntry(String userId, ScriptEntry entry) {
        getQueue(userId).getEntries().add(entry);
    }

    /**
     * Never returns null, because a missing user id gets a new empty queue that is put in the
     * table. A null userId throws, since Hashtable takes no null keys.
     */
    public static synchronized EntryQueue getQueue(String userId) {
        EntryQueue result;
        if (queues == null) {
            reset();
        }
        if (queues.containsKey(userId)) {
            result = queues.get(userId);
        }
        else {
            result = new EntryQueue(userId);
            queues.put(userId, result);
        }
        return result;
    }

    /**
     * Empties each queue, then drops the table; the next call creates it again.
     */
    public static synchronized void clearAll() {
        if (queues != null) {
            for (EntryQueue queue : queues.values()) {
                queues.remove(queue);
                queue.clear();
            }
            queues = null;
        }
    }
}
