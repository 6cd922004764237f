/*
 * Reads artists from the MediaStore artists table: makeArtistCursor queries a fixed column list,
 * always sorted by the artist order from preferences, and getArtistsForCursor maps each row to an
 * Artist and closes the cursor. The public methods differ only in selection: none for all, an id
 * match for one, a LIKE pattern for search.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.models.Artist;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class ArtistLoader {

    private static final String[] PROJECTION = {"_id", "artist", "number_of_albums", "number_of_tracks"};

    private static ArrayList<Artist> getArtistsForCursor(Cursor cursor) {
        ArrayList<Artist> list = new ArrayList<>();
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            // Columns are read by their position in PROJECTION: id, name, album count, track
            // count.
            list.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return list;
    }

    private static Cursor makeArtistCursor(Context context, String selection, String[] args) {
        return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
                PreferencesUtility.getInstance(context).getArtistSortOrder());
    }

    public static ArrayList<Artist> getAllArtists(Context context) {
        return getArtistsForCursor(makeArtistCursor(context, null, null));
    }

    public static Artist getArtist(Context context, long id) {
        ArrayList<Artist> list = getArtistsForCursor(makeArtistCursor(context, "_id=?", new String[]{String.valueOf(id)}));
        // No match gives a default Artist, never null.
        return list.isEmpty() ? new Artist() : list.get(0);
    }

    public static ArrayList<Artist> getArtists(Context context, String searchString, int limit) {
        ArrayList<Artist> list = getArtistsForCursor(makeArtistCursor(context, "artist LIKE ?", new String[]{"%" + searchString + "%"}));
        // The limit applies after all matches load; 25 matches with limit 5 return a new list of
        // the first 5.
        return list.size() <= limit ? list : new ArrayList<>(list.subList(0, limit));
    }
}
