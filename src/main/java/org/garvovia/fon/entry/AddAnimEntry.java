package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.util.NumberParser;

public class AddAnimEntry extends PersistentEntry {
    private Integer animId;

    public AddAnimEntry(String u, String h, int mh, String id, boolean ih, Long rowId, Date created) {
        super(u, h, mh, id, ih, null, rowId, created);
        animId = NumberParser.toIntegerOrNull(id);
        // Only this constructor calls store(); the other one builds an entry without storing it.
        store();
    }

    public AddAnimEntry(Date userDate, String u, String h, int mh, String id, long nanos, String style) {
        super(userDate, u, h, mh, id, nanos, style);
        animId = NumberParser.toIntegerOrNull(id);
    }

    @Override
    protected String getCommand() {
        return "addAnimEntry";
    }

    @Override
    public String getText() {
        // A null animId is rendered as "null".
        return "" + animId;
    }

    @Override
    protected int getEntryType() {
        return 24;
    }

    public Integer getAnimId() {
        return animId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // animId is null when the id is not a number, so it is written with writeValue.
        dest.writeValue(animId);
    }

}
