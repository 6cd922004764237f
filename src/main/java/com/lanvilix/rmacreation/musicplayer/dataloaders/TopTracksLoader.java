/*
 * Turns play history into song lists, keeping the history order by passing no sort order to
 * getSongsForIds.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;

import com.lanvilix.rmacreation.musicplayer.models.Song;

import java.util.ArrayList;

public class TopTracksLoader {

    public static ArrayList<Song> getTopTracks(Context context) {
        // Most plays first; equal counts go to the more recently played song.
        return SongLoader.getSongsForIds(context, PlayHistory.getInstance(context).getIds("count DESC, last DESC"), null);
    }

    public static ArrayList<Song> getRecentlyPlayed(Context context) {
        return SongLoader.getSongsForIds(context, PlayHistory.getInstance(context).getIds("last DESC"), null);
    }
}
