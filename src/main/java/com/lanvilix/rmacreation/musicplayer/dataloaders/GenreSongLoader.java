/*
 * Resolves a genre's songs in two steps: read the member audio ids from the genre's members table,
 * then load those songs through SongLoader.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class GenreSongLoader {

    static long[] getSongIdsInGenre(Context context, long genreId) {
        return SongLoader.getIdsForCursor(context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null));
    }

    public static ArrayList<Song> getSongsInGenre(Context context, long genreId) {
        // The genre sort order from preferences is passed on, so the result follows it rather than
        // the member order.
        return SongLoader.getSongsForIds(context, getSongIdsInGenre(context, genreId), PreferencesUtility.getInstance(context).getGenreSortOrder());
    }
}
