/*
 * A persistent entry that carries two integer ids parsed from a label of the form first~second.
 * getText appends both ids to the escaped text as extra quoted arguments, so text hi with label
 * 3~7 gives hi','3','7. The second constructor stores the new entry; the first rebuilds one from a
 * row.
 */
package org.garvovia.fon.entry;

import java.util.Date;

import org.garvovia.fon.util.NumberParser;

public class AddAudiBloEntry extends PersistentEntry {
    private Integer firstId;
    private Integer secondId;

    public AddAudiBloEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses, String label) {
        super(date, userId, chatId, status, text, rowId, styleClasses);
        parseIds(label);
    }
    
    public AddAudiBloEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long remoteTime, String label) {
        super(userId, chatId, status, text, remote, null, remoteTime, date);
        parseIds(label);
        store();
    }
    
    private void parseIds(String label) {
        // The label needs a ~ with text after it, since split drops trailing empty parts: 5~ gives
        // one part and ids[1] throws.
        String[] ids = label.split("~");
        firstId = NumberParser.toIntegerOrNull(ids[0]);
        secondId = NumberParser.toIntegerOrNull(ids[1]);
    }

    @Override
    protected String getCommand() {
        return "addAudiBloEntry";
    }

    @Override
    public String getText() {
        return super.getText() + "','" + firstId + "','" + secondId;
    }

    @Override
    protected int getEntryType() {
        return 25;
    }

}
