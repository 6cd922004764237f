/*
 * Resolves a playlist id to songs, sending the three negative ids to their built-in lists and
 * every other id to its MediaStore members.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.models.Song;

import java.util.ArrayList;

public class PlaylistSongLoader {

    /**
     * Member ids come back sorted by play order; package-visible so PlaylistLoader can count them.
     */
    static long[] getSongIdsInPlaylist(Context context, long playlistId) {
        return SongLoader.getIdsForCursor(context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }

    /** Songs in play order; the auto playlist ids -1, -2, -3 give last added, recently played and top tracks. */
    public static ArrayList<Song> getSongsInPlaylist(Context context, long playlistId) {
        if (playlistId == -1) return LastAddedLoader.getLastAddedSongs(context);
        if (playlistId == -2) return TopTracksLoader.getRecentlyPlayed(context);
        if (playlistId == -3) return TopTracksLoader.getTopTracks(context);
        // A null sort order keeps the play order of the ids; members not found by the song query
        // are dropped.
        return SongLoader.getSongsForIds(context, getSongIdsInPlaylist(context, playlistId), null);
    }
}
