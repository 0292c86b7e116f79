package org.garvovia.fon.entry;

import java.util.Date;

/**
 * Unlike the other persistent entries shown, neither constructor here calls store().
 */
public class AddAudioFXEntry extends PersistentEntry {

    public AddAudioFXEntry(Date userDate, String u, String h, int mh, String id, long nanos, String style) {
        super(userDate, u, h, mh, id, nanos, style);
    }
    
    public AddAudioFXEntry(Date userDate, String u, String h, int mh, String id, boolean remote, Long rowId) {
        super(userDate, u, h, mh, id, remote, null, rowId);        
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
