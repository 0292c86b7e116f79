/*
 * An entry request whose script call is createBlogging and whose finish is put off. finish returns
 * at once and starts a thread that sleeps five seconds, then runs the inherited finish on that
 * thread.
 */
package org.garvovia.fon.entry;

import java.util.Date;

import org.garvovia.fon.util.ThreadUtils;

public class BloggingEntry extends EntryRequest {

    public BloggingEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color,
            Integer color2, String sound, String extraInfo, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, remoteTime);
    }

    @Override
    protected String getCommand() {
        return "createBlogging";
    }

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
     * Gives the thread a route to the EntryRequest finish, past the delayed override above.
     */
    private void finishNow() {
        super.finish();
    }
}
