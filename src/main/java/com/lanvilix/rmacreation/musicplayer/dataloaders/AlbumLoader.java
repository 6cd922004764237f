/*
 * Reads albums from the MediaStore albums table. makeAlbumCursor runs the query with a fixed
 * column list, and getAlbumsForCursor turns each row into an Album and closes the cursor; the
 * public methods only choose the selection, arguments and sort order. Both helpers are
 * package-visible so other loaders, such as ArtistAlbumLoader, reuse them.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class AlbumLoader {

    /**
     * getAlbumsForCursor reads these by index 0 to 5, so reordering or inserting a column changes
     * which field each value lands in.
     */
    private static final String[] PROJECTION = {"_id", "album", "artist", "artist_id", "numsongs", "minyear"};

    static ArrayList<Album> getAlbumsForCursor(Cursor cursor) {
        ArrayList<Album> list = new ArrayList<>();
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            list.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4), cursor.getInt(5)));
        }
        // The cursor is closed here, so a caller must not read it afterwards; a null cursor gives
        // an empty list.
        cursor.close();
        return list;
    }

    static Cursor makeAlbumCursor(Context context, String selection, String[] args, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, sortOrder);
    }

    public static ArrayList<Album> getAllAlbums(Context context) {
        return getAlbumsForCursor(makeAlbumCursor(context, null, null, PreferencesUtility.getInstance(context).getAlbumSortOrder()));
    }

    public static Album getAlbum(Context context, long id) {
        ArrayList<Album> list = getAlbumsForCursor(makeAlbumCursor(context, "_id=?", new String[]{String.valueOf(id)}, null));
        // An unknown id yields a default Album rather than null.
        return list.isEmpty() ? new Album() : list.get(0);
    }

    public static ArrayList<Album> getAlbums(Context context, String searchString, int limit) {
        ArrayList<Album> list = getAlbumsForCursor(makeAlbumCursor(context, "album LIKE ?", new String[]{"%" + searchString + "%"},
                PreferencesUtility.getInstance(context).getAlbumSortOrder()));
        // The limit is applied after every match is loaded: 30 matches with limit 10 give a new
        // list of the first 10.
        return list.size() <= limit ? list : new ArrayList<>(list.subList(0, limit));
    }
}
