/*
 * Lists MediaStore genres in the provider's default order, each with a song count.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.models.Genre;

import java.util.ArrayList;

public class GenreLoader {

    public static ArrayList<Genre> getAllGenres(Context context) {
        ArrayList<Genre> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // The count comes from a separate members query per genre, so N genres cost N extra
            // queries, and it counts every member row, without SongLoader's music filter.
            list.add(new Genre(id, cursor.getString(1), GenreSongLoader.getSongIdsInGenre(context, id).length));
        }
        cursor.close();
        return list;
    }
}
