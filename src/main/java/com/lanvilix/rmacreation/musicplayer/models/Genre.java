/*
 * Holds a genre's id, name and song count, all set by the single constructor.
 */
package com.lanvilix.rmacreation.musicplayer.models;

public class Genre {

    public long id;
    public String name;
    public int songCount;

    public Genre(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
