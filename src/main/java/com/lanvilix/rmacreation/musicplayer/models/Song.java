/*
 * Holds one track's ids, display text, duration, track number and file path as public, mutable
 * fields.
 */
package com.lanvilix.rmacreation.musicplayer.models;

public class Song {

    public long id;
    public long albumId;
    public long artistId;
    public String title;
    public String artistName;
    public String albumName;
    public int duration;
    public int trackNumber;
    public String path;

    /**
     * The numbers default to -1 and the strings to empty text, so no field of a default song is
     * null.
     */
    public Song() {
        this(-1, -1, -1, "", "", "", -1, -1, "");
    }

    public Song(long id, long albumId, long artistId, String title, String artistName, String albumName, int duration, int trackNumber, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artistName = artistName;
        this.albumName = albumName;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
    }
}
