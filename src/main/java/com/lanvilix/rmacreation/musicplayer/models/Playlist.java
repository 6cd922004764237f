/*
 * Holds a playlist's id, name and song count; PlaylistFragment treats ids -1 to -3 as auto
 * playlists.
 */
package com.lanvilix.rmacreation.musicplayer.models;

public class Playlist {

    public long id;
    public String name;
    public int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
