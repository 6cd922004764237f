/*
 * Lists the songs of one album by adding an album_id filter to SongLoader's song query, in the
 * album-song sort order from preferences.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;

import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class AlbumSongLoader {

    public static ArrayList<Song> getSongsForAlbum(Context context, long albumID) {
        return SongLoader.getSongListForCursor(SongLoader.makeSongCursor(context, "album_id=?",
                new String[]{String.valueOf(albumID)}, PreferencesUtility.getInstance(context).getAlbumSongSortOrder()));
    }
}
