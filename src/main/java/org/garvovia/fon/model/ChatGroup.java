package org.garvovia.fon.model;

/**
 * A group chat as a chat screen opens it: the group's id, which stands as the address of the
 * group's own contact, and the group's list.
 */
public class ChatGroup {

    private Playlist groupList;

    public ChatGroup(Playlist groupList) {
        this.groupList = groupList;
    }

    public String getIp() {
        return String.valueOf(groupList.getPlaylistId());
    }

    public Playlist getGroupList() {
        return groupList;
    }
}
