package org.garvovia.fon.model;

/**
 * A group chat as a chat screen opens it: the group's id, which stands as the address of the
 * group's own contact, and the group's list.
 */
public class ChatGroup {

    private String ip;

    private Playlist groupList;

    public ChatGroup(Playlist groupList) {
        this.groupList = groupList;
        this.ip = String.valueOf(groupList.getPlaylistId());
    }

    public String getIp() {
        return ip;
    }

    public Playlist getGroupList() {
        return groupList;
    }
}
