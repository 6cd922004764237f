/*
 * Reads songs from the MediaStore media table and is the base the other song loaders build on.
 * makeSongCursor always prefixes the selection with a music-only, non-empty-title filter,
 * getSongListForCursor maps each row to a Song and closes the cursor, and getSongsForIds loads an
 * id list in one IN query. getIdsForCursor reads one-column id cursors for the genre, playlist and
 * history lookups.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class SongLoader {

    // Read by position in getSongListForCursor; member queries put "audio_id" first instead of "_id".
    static final String[] PROJECTION = {"_id", "title", "artist", "album", "duration", "track", "artist_id", "album_id", "_data"};
    /**
     * Added to every query made through makeSongCursor, so rows that are not music or have an
     * empty title never appear, even when looked up by id.
     */
    private static final String BASE_SELECTION = "is_music=1 AND title != ''";

    public static ArrayList<Song> getSongListForCursor(Cursor cursor) {
        ArrayList<Song> list = new ArrayList<>();
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            // Arguments are read by PROJECTION index: id, album id (7), artist id (6), title,
            // artist, album, duration, track, then the data path.
            list.add(new Song(cursor.getLong(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(8)));
        }
        cursor.close();
        return list;
    }

    public static Cursor makeSongCursor(Context context, String selection, String[] args, String sortOrder) {
        // For example, "_id=?" becomes "is_music=1 AND title != '' AND _id=?"; a null or empty
        // selection leaves just the base filter.
        String sel = TextUtils.isEmpty(selection) ? BASE_SELECTION : BASE_SELECTION + " AND " + selection;
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, sel, args, sortOrder);
    }

    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongListForCursor(makeSongCursor(context, null, null, PreferencesUtility.getInstance(context).getSongSortOrder()));
    }

    public static Song getSongForID(Context context, long id) {
        ArrayList<Song> list = getSongListForCursor(makeSongCursor(context, "_id=?", new String[]{String.valueOf(id)}, null));
        // A missing or filtered-out id gives a default Song, never null.
        return list.isEmpty() ? new Song() : list.get(0);
    }

    public static ArrayList<Song> searchSongs(Context context, String searchString, int limit) {
        ArrayList<Song> list = getSongListForCursor(makeSongCursor(context, "title LIKE ?", new String[]{"%" + searchString + "%"}, null));
        // The limit is applied after all matches load, keeping the first limit songs.
        return list.size() <= limit ? list : new ArrayList<>(list.subList(0, limit));
    }

    /** Songs for the given ids: in sortOrder, or in the order of ids when sortOrder is null. */
    static ArrayList<Song> getSongsForIds(Context context, long[] ids, String sortOrder) {
        ArrayList<Song> result = new ArrayList<>();
        // Returning early avoids building an empty "_id IN ()" clause.
        if (ids.length == 0) return result;
        // Ids {5, 9, 2} give "_id IN (?,?,?)" with arguments "5", "9", "2".
        StringBuilder sel = new StringBuilder("_id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            sel.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        ArrayList<Song> songs = getSongListForCursor(makeSongCursor(context, sel.append(")").toString(), args, sortOrder));
        // With a sort order the query's order is final.
        if (sortOrder != null) return songs;
        // Without one, rows are put back in ids order: for ids {5, 9, 2} with only 2 and 5 found,
        // the result is [5, 2]; missing ids are skipped and a repeated id repeats its song.
        HashMap<Long, Song> byId = new HashMap<>();
        for (Song song : songs) byId.put(song.id, song);
        for (long id : ids) {
            if (byId.containsKey(id)) result.add(byId.get(id));
        }
        return result;
    }

    /** Ids from the first column of a cursor, closing it. */
    static long[] getIdsForCursor(Cursor cursor) {
        if (cursor == null) return new long[0];
        // getCount sizes the array before reading, so each row fills one slot.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) ids[i] = cursor.getLong(0);
        cursor.close();
        return ids;
    }
}
