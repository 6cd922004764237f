/*
 * Holds an artist's id, name, and album and song counts.
 */
package com.lanvilix.rmacreation.musicplayer.models;

public class Artist {

    public long id;
    public String name;
    public int albumCount;
    public int songCount;

    /**
     * The numbers default to -1 and the name to empty text, never null.
     */
    public Artist() {
        this(-1, "", -1, -1);
    }

    public Artist(long id, String name, int albumCount, int songCount) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
