/*
 * A named, serializable vector of contacts with a numeric id that defaults to -1. save writes the
 * name and id through ChatDatabase.insertGroupChat and then registers the object with
 * ContactRegistry.putGroupChat. clearTracks empties the vector and sets it to null, so getTracks
 * returns null afterwards.
 */
package org.garvovia.fon.model;

import java.io.Serializable;
import java.util.Vector;

import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.db.ChatDatabase;

public class Playlist implements Serializable {
    private String name;

    private Vector<Contact> tracks;

    private long playlistId = -1;

    public Playlist() {
        this.tracks = new Vector<Contact>();
    }

    /**
     * Keeps the given vector itself, so changes made through getTracks also reach the caller's
     * vector.
     */
    public Playlist(String name, Vector<Contact> tracks, long playlistId) {
        this.name = name;
        this.tracks = tracks;
        this.playlistId = playlistId;
    }


    public Playlist(String name, long playlistId) {
        this.name = name;
        this.playlistId = playlistId;
        this.tracks = new Vector<Contact>();
    }

    public void save() {
        ChatDatabase.insertGroupChat(name, playlistId);
        ContactRegistry.putGroupChat(this);
    }

    public String getName() {
        return name;
    }

    public Vector<Contact> getTracks() {
        return tracks;
    }

    public void clearTracks() {
        if (tracks != null) {
            tracks.clear();
        }
        tracks = null;
    }

    /**
     * The long id is boxed into a Long on return.
     */
    public Long getPlaylistId() {
        return playlistId;
    }
}
