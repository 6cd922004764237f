package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;

import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class LastAddedLoader {

    /** Songs added in the last four weeks, and after the cutoff the user set (milliseconds), newest first. */
    public static ArrayList<Song> getLastAddedSongs(Context context) {
        long fourWeeksAgo = System.currentTimeMillis() / 1000 - 4 * 7 * 24 * 3600;
        long cutoff = Math.max(fourWeeksAgo, PreferencesUtility.getInstance(context).getLastAddedCutoff() / 1000);
        return SongLoader.getSongListForCursor(SongLoader.makeSongCursor(context, "date_added>?",
                new String[]{String.valueOf(cutoff)}, "date_added DESC"));
    }
}
