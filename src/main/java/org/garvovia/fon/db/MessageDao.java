/*
 * Reads MESSAGES rows and turns each into a ScriptEntry: a LogEntry from formatted text, or a
 * PersistentEntry parsed from the stored value. getMessages and getMessagesBefore store the
 * contact id in a field before querying, and mapMessage passes that field to every PersistentEntry
 * it builds, so it must be set before rows are mapped.
 */
package org.garvovia.fon.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

import org.garvovia.fon.entry.EntryFactory.DeliveryStatus;
import org.garvovia.fon.entry.LogEntry;
import org.garvovia.fon.entry.PersistentEntry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.StringUtils;

class MessageDao extends BaseDao {

    private static final String pendingRemoteTimeFilter = "' AND STATUS=" + DeliveryStatus.PENDING.getCode() + " AND REMOTETIME";
    private static final String remoteTimeNotZeroOrder = pendingRemoteTimeFilter + " != 0 ORDER BY TIME DESC;";
    private static final String remoteTimeZeroOrder = pendingRemoteTimeFilter + " = 0 ORDER BY TIME DESC;";
    private static final String sentStatusFilter = " AND STATUS=" + DeliveryStatus.SENT.getCode();
    private String contactId;

    protected List<ScriptEntry> getMessages(String contactId) {
        this.contactId = contactId;

        // Returns at most the seven newest messages by TIME, newest first.
        String sql = "SELECT MESSAGE,CLASS,STYLE,TIME,TYPE,CONTACT_ID,ROWID,STATUS,ENTRYVALUE,REMOTETIME FROM MESSAGES " +
                "WHERE USERID=" + DatabaseUtils.sqlEscapeString(UserSession.getUserId()) + " AND CONTACT_ID=" + DatabaseUtils.sqlEscapeString(contactId)
                + " ORDER BY TIME DESC LIMIT 7;";

        return queryList(sql);
    }


protected List<ScriptEntry> getMessagesBefore(String contactId, long rowId) {
    this.contactId = contactId;

    // Pages back through older messages: only rows whose ROWID is below the given one, again the
    // seven newest by TIME.
    String sql = "SELECT MESSAGE,CLASS,STYLE,TIME,TYPE,CONTACT_ID,ROWID,STATUS,ENTRYVALUE,REMOTETIME FROM MESSAGES " +
            "WHERE USERID=" + DatabaseUtils.sqlEscapeString(UserSession.getUserId()) + " AND CONTACT_ID=" + DatabaseUtils.sqlEscapeString(contactId) + " AND ROWID<" + rowId
            + " ORDER BY TIME DESC LIMIT 7;";

    return queryList(sql);
}


    protected ScriptEntry getMessageById(long id) {
        // Matches ROWID alone, without USERID, and leaves contactId unset, so PersistentEntry gets
        // whatever the field holds, which is null on a new instance.
        List<ScriptEntry> list = queryList("SELECT MESSAGE,CLASS,STYLE,TIME,TYPE,CONTACT_ID,ROWID,STATUS,ENTRYVALUE,REMOTETIME FROM MESSAGES WHERE ROWID=" + id + ";");
        return list.size() > 0 ? list.get(0) : null;
    }

protected ScriptEntry mapMessage(Cursor c) {
    String logEntry = c.getString(0);
    String className = c.getString(1);
    String style = c.getString(2);
    long time = c.getLong(3);
    int messageType = c.getInt(4);
    String sender = c.getString(5);
    int rowid = c.getInt(6);
    int status = c.getInt(7);
    String value = c.getString(8);
    // A blank MESSAGE means the row still holds its raw ENTRYVALUE, whose doubled backslashes are
    // halved before parsing; otherwise the MESSAGE text becomes a LogEntry. REMOTETIME is selected
    // but not read.
    return StringUtils.isBlank(logEntry) ? PersistentEntry.fromDbString(value.replace("\\\\", "\\"), time, sender, contactId, status, rowid) : new LogEntry(time, sender, status, logEntry, className, style, rowid);
}

    protected int countByRemoteTime(String contactId, long time) {
        // The first two characters of contactId are dropped and the rest is matched anywhere with
        // LIKE, so +491512 searches %1512%. An id shorter than two characters throws.
        return count("SELECT REMOTETIME FROM MESSAGES WHERE USERID=" + DatabaseUtils.sqlEscapeString(UserSession.getUserId()) + " AND CONTACT_ID like " + DatabaseUtils.sqlEscapeString("%" + contactId.substring(2) + "%") + "  AND REMOTETIME=" + time + ";");
    }

    @Override
    protected Object mapRow(Cursor c) {
        return mapMessage(c);
    }
}
