/*
 * Lists the session user's PENDING rows for one contact as Caption objects.
 */
package org.garvovia.fon.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

import org.garvovia.fon.model.Caption;
import org.garvovia.fon.session.UserSession;

class PendingDao extends BaseDao {

    protected List<Caption> getPending(String contactId) {
        return queryList("SELECT MESSAGE,TYPE,ROWID FROM PENDING WHERE USERID=" + DatabaseUtils.sqlEscapeString(UserSession.getUserId()) + " AND CONTACT_ID=" + DatabaseUtils.sqlEscapeString(contactId));
    }

    protected Caption mapPending(Cursor c) {
        // MESSAGE goes to the label, TYPE to the width and ROWID to the height, which is the row
        // id deletePendingById takes.
        Caption pending = new Caption();
        pending.setLabel(c.getString(0));
        pending.setWidth(c.getInt(1));
        pending.setHeight(c.getInt(2));
        return pending;
    }

@Override
protected Object mapRow(Cursor c) {
    return mapPending(c);
}
}
