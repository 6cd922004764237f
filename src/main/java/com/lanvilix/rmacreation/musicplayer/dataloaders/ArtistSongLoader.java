/*
 * Lists one artist's songs by adding an artist_id filter to SongLoader's song query, sorted by the
 * artist-song order from preferences.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;

import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class ArtistSongLoader {

    public static ArrayList<Song> getSongsForArtist(Context context, long artistID) {
        return SongLoader.getSongListForCursor(SongLoader.makeSongCursor(context, "artist_id=?",
                new String[]{String.valueOf(artistID)}, PreferencesUtility.getInstance(context).getArtistSongSortOrder()));
    }
}
