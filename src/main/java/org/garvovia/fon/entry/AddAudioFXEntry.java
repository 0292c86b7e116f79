package org.garvovia.fon.entry;

import java.util.Date;

/**
 * Unlike the other persistent entries shown, neither constructor here calls store().
 */
public class AddAudioFXEntry extends PersistentEntry {

    public AddAudioFXEntry(Date date, String userId, String chatId, int status, String text, long time, String styleClasses) {
        super(date, userId, chatId, status, text, time, styleClasses);
    }
    
    public AddAudioFXEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long rowId) {
        super(date, userId, chatId, status, text, remote, null, rowId);        
    }

    @Override
    protected String getCommand() {
        return "addAudioFXEntry";
    }

    @Override
    protected int getEntryType() {
        return 20;
    }

}
