/*
 * Lists playlists: optionally the three built-in ones first, then the user's MediaStore playlists
 * in the provider's default order, each with a song count.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.models.Playlist;

import java.util.ArrayList;

public class PlaylistLoader {

    public static ArrayList<Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        ArrayList<Playlist> list = new ArrayList<>();
        if (defaultIncluded) {
            // The built-in entries use ids -1, -2 and -3, which PlaylistSongLoader maps back to
            // these lists; each count loads the full song list.
            list.add(new Playlist(-1, "Last added", LastAddedLoader.getLastAddedSongs(context).size()));
            list.add(new Playlist(-2, "Recently played", TopTracksLoader.getRecentlyPlayed(context).size()));
            list.add(new Playlist(-3, "Top tracks", TopTracksLoader.getTopTracks(context).size()));
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // A MediaStore playlist's count is its member row count, one extra query per playlist.
            list.add(new Playlist(id, cursor.getString(1), PlaylistSongLoader.getSongIdsInPlaylist(context, id).length));
        }
        cursor.close();
        return list;
    }
}
