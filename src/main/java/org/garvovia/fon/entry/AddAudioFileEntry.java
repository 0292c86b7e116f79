package org.garvovia.fon.entry;

import java.util.Date;

public class AddAudioFileEntry extends FileEntry {
    public AddAudioFileEntry(Date userDate, String u, String h, int mh, String id, long nanos, String style, String script) {
        super(userDate, u, h, mh, id, nanos, style, script);
    }

    public AddAudioFileEntry(Date userDate, String u, String h, int mh, String id, boolean remote, String style) {
        super(userDate, u, h, mh, id, remote, style);
    }

    @Override
    protected String getCommand() {
        return "addAudioFileEntry";
    }

    @Override
    protected int getEntryType() {
        return 19;
    }

    /**
     * Left empty, so the inherited finish step never runs for this entry type.
     */
    @Override
    public void finish() {

    }
}
