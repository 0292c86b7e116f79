/*
 * Builds delayed entries whose script command is createBlo and whose wait before finishing grows
 * with the number of words in the text.
 */
package org.garvovia.fon.entry;

import java.util.Date;

public class BlobEntry extends DelayedEntry {

    public BlobEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, remoteTime);
    }

    @Override
    protected String getCommand()   {
        return "createBlo";
    }

    @Override
    protected int getDelay() {
        // Words are counted by splitting on single spaces, so "hi there you" gives 3 * 1200 = 3600
        // ms.
        return text.split(" ").length * 1200;
    }
}
