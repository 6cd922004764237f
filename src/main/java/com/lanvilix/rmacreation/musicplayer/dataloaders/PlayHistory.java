/*
 * Keeps a per-song play count and last-play time in a private SQLite table, history, reached
 * through one shared instance. played records a play, and getIds returns the song ids under any
 * ORDER BY clause, which TopTracksLoader uses for its top and recent lists.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own play history: how often and when each song was played. */
public class PlayHistory extends SQLiteOpenHelper {

    private static PlayHistory sInstance;

    private PlayHistory(Context context) {
        super(context, "playhistory.db", null, 1);
    }

    public static synchronized PlayHistory getInstance(Context context) {
        // The application context is kept, so the shared helper does not hold on to an activity.
        if (sInstance == null) sInstance = new PlayHistory(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, count INTEGER NOT NULL, last INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void played(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        // Makes a zero row the first time a song is seen; later plays leave it alone and only run
        // the update. In that update, when the largest last is 1000 and the clock reads 1000, last
        // becomes 1001.
        db.execSQL("INSERT OR IGNORE INTO history (id, count, last) VALUES (?, 0, 0)", new Object[]{songId});
        // last only grows, so plays within one millisecond still keep their order
        db.execSQL("UPDATE history SET count = count + 1, last = MAX(?, (SELECT MAX(last) + 1 FROM history)) WHERE id = ?",
                new Object[]{System.currentTimeMillis(), songId});
    }

    /**
     * orderBy is used as the SQL ORDER BY clause, e.g. "count DESC, last DESC".
     */
    synchronized long[] getIds(String orderBy) {
        return SongLoader.getIdsForCursor(getReadableDatabase().query("history", new String[]{"id"}, null, null, null, null, orderBy));
    }
}
