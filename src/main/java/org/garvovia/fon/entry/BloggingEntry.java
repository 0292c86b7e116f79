package org.garvovia.fon.entry;

import java.util.Date;

import org.garvovia.fon.util.ThreadUtils;

public class BloggingEntry extends EntryRequest {

    public BloggingEntry(Date d, String u, String h, int mh, String id, boolean ih, String w, String source,
            Integer label, String json, String brush, Long rowId) {
        super(d, u, h, mh, id, ih, w, source, label, json, brush, rowId);
    }

    @Override
    protected String getCommand() {
        return "createBlogging";
    }

    /**
     * Runs the inherited finish five seconds later on a new thread; this call returns at once.
     */
    @Override
    public void finish() {
        new Thread() {
            @Override
            public void run() {
                ThreadUtils.sleep(5000);
                finishNow();
            }
        }.start();
    }

    /**
     * Inside the anonymous Thread, super would refer to Thread, so this method reaches the entry's
     * own finish.
     */
    private void finishNow() {
        super.finish();
    }
}
