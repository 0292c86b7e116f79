/*
 * A file entry of type 19 whose script call is addAudioFileEntry, rebuilt from a saved row or
 * built from a file path and remote flag.
 */
package org.garvovia.fon.entry;

import java.util.Date;

public class AddAudioFileEntry extends FileEntry {
    public AddAudioFileEntry(Date date, String userId, String chatId, int status, String text, long rowId, String filePath, String styleClasses) {
        super(date, userId, chatId, status, text, rowId, filePath, styleClasses);
    }

    public AddAudioFileEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String filePath) {
        super(date, userId, chatId, status, text, remote, filePath);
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
     * The empty body replaces the inherited finish, so nothing runs when this entry finishes.
     */
    @Override
    public void finish() {

    }
}
