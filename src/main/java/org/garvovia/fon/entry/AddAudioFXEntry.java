/*
 * A persistent entry of type 20 whose script call is addAudioFXEntry. One constructor rebuilds it
 * from a saved row, and the other builds it from remote data with a null in the slot the other
 * entries also leave null.
 */
package org.garvovia.fon.entry;

import java.util.Date;

public class AddAudioFXEntry extends PersistentEntry {

    public AddAudioFXEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses) {
        super(date, userId, chatId, status, text, rowId, styleClasses);
    }
    
    public AddAudioFXEntry(Date date, String userId, String chatId, int status, String text, boolean remote, Long remoteTime) {
        super(date, userId, chatId, status, text, remote, null, remoteTime);        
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
