package org.garvovia.fon.entry;

import java.util.Date;

public class BlobEntry extends DelayedEntry {

    public BlobEntry(Date date, String label, String source, int level, String text, boolean sent, String groupId, String encodingKey, Integer langCode, String lettersTable, String script, Long rowId) {
        super(date, label, source, level, text, sent, groupId, encodingKey, langCode, lettersTable, script, rowId);
    }

    @Override
    protected String getCommand()   {
        return "createBlo";
    }

    /**
     * 1200 ms per space-separated word. "a b c" gives 3600 ms. An empty text still splits into one
     * element, giving 1200 ms.
     */
    @Override
    protected int getDelay() {
        return text.split(" ").length * 1200;
    }
}
