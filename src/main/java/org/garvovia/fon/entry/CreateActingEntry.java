package org.garvovia.fon.entry;

import java.util.Date;

public class CreateActingEntry extends DelayedEntry {

    public CreateActingEntry(Date d, String u, String h, int sh, String id, boolean ih, String w, String source,
            Integer level, String pauseJson, String brush, String title, Long rowId) {
        super(d, u, h, sh, id, ih, w, source, level, pauseJson, brush, title, rowId);
    }

    @Override
    protected String getCommand() {
        return "createActing";
    }

    @Override
    public String getText() {
        // Adds the escaped title as one more quoted argument, so the call receives
        // ('text','title',...).
        return new StringBuilder(super.getText()).append("','").append(escapeJs(title)).toString();
    }

}
