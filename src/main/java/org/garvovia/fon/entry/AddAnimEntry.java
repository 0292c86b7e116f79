/*
 * A persistent entry whose text is parsed into an integer anim id, with entry type 24. The first
 * constructor builds a new entry and stores it; the second rebuilds one from a saved row without
 * storing. getText sends the id in place of the raw text, and the parcel carries the id after the
 * base fields.
 */
package org.garvovia.fon.entry;

import android.os.Parcel;

import java.util.Date;

import org.garvovia.fon.util.NumberParser;

public class AddAnimEntry extends PersistentEntry {
    private Integer animId;

    public AddAnimEntry(String userId, String chatId, int status, String text, boolean remote, Long remoteTime, Date date) {
        super(userId, chatId, status, text, remote, null, remoteTime, date);
        animId = NumberParser.toIntegerOrNull(text);
        store();
    }

    public AddAnimEntry(Date date, String userId, String chatId, int status, String text, long rowId, String styleClasses) {
        super(date, userId, chatId, status, text, rowId, styleClasses);
        animId = NumberParser.toIntegerOrNull(text);
    }

    @Override
    protected String getCommand() {
        return "addAnimEntry";
    }

    @Override
    public String getText() {
        // Concatenating with an empty string turns a null id into the text null.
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
