/*
 * Reads the session user's group chats as Playlist objects built from their GROUP_CHAT and TIME
 * columns.
 */
package org.garvovia.fon.db;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.List;

import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.session.UserSession;

class GroupChatDao extends BaseDao {

    protected List<Playlist> getGroupChats() {
        return queryList("SELECT GROUP_CHAT,TIME FROM GROUPCHAT  where USERID = " + DatabaseUtils.sqlEscapeString(UserSession.getUserId()) + ";");
    }

    protected Playlist mapGroupChat(Cursor c) {
        // Index 0 is GROUP_CHAT and index 1 is TIME, following the select in getGroupChats.
        return new Playlist(c.getString(0), c.getLong(1));
    }

@Override
protected Object mapRow(Cursor c) {
    return mapGroupChat(c);
}
}
