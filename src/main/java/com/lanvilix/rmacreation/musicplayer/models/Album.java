/*
 * Holds one album's library fields as public, mutable values.
 */
package com.lanvilix.rmacreation.musicplayer.models;

public class Album {

    public long id;
    public String title;
    public String artistName;
    public long artistId;
    public int songCount;
    public int year;

    /**
     * Fills the numbers with -1 and the strings with empty text, so a default album has no null
     * field.
     */
    public Album() {
        this(-1, "", "", -1, -1, -1);
    }

    public Album(long id, String title, String artistName, long artistId, int songCount, int year) {
        this.id = id;
        this.title = title;
        this.artistName = artistName;
        this.artistId = artistId;
        this.songCount = songCount;
        this.year = year;
    }
}
