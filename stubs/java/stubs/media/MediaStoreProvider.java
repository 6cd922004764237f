// Stand-in for Android's media store (the "media" provider): SQLite tables and views, filled by scan() with jaudiotagger.
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves the media store URIs from SQLite: the audio table feeds the album, artist, genre and
 * playlist views, and scan and scanFile read tags with jaudiotagger and write rows through the
 * content resolver. The database has no file name, so it lives in memory and is lost when the
 * process ends, unlike the platform's persistent store. Any volume name in a URI reaches the same
 * tables, whereas the platform keeps internal and external volumes apart.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String UNKNOWN = "<unknown>";
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final String[] AUDIO_COLS = {"_data", "_display_name", "_size", "mime_type", "title", "title_key",
            "artist", "artist_key", "artist_id", "album", "album_key", "album_id", "genre", "genre_id", "duration", "track",
            "year", "composer", "date_added", "date_modified", "is_music", "is_ringtone", "is_alarm", "is_notification",
            "is_podcast", "bookmark"};
    private static final String[] MIME = {"mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg",
            "flac", "audio/flac", "wav", "audio/x-wav", "wma", "audio/x-ms-wma", "amr", "audio/amr"};

    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            ARTIST_ALBUMS = 7, GENRES = 8, GENRE_ID = 9, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLIST_ID = 12,
            PLAYLIST_MEMBERS = 13, PLAYLIST_MEMBER_ID = 14, ALBUMART = 15, ALBUMART_ID = 16, IMAGES = 17, IMAGE_ID = 18;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "audio/media/#", "audio/albums", "audio/albums/#", "audio/artists",
                "audio/artists/#", "audio/artists/#/albums", "audio/genres", "audio/genres/#", "audio/genres/#/members",
                "audio/playlists", "audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#",
                "audio/albumart", "audio/albumart/#", "images/media", "images/media/#"};
        for (int i = 0; i < paths.length; i++) MATCHER.addURI("media", "*/" + paths[i], i + 1);
        TAGGER_LOG.setLevel(Level.SEVERE);
    }

    private SQLiteOpenHelper helper;
    private final Map<String, Set<String>> columns = new ConcurrentHashMap<>();

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Every row defaults to music and to not being a ringtone, alarm, notification or
                // podcast; the platform scanner sets these flags from the file's folder.
                db.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_key TEXT,"
                        + " artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER,"
                        + " duration INTEGER, track INTEGER, year INTEGER, composer TEXT, date_added INTEGER,"
                        + " date_modified INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
                        + " bookmark INTEGER)");
                for (String t : new String[]{"album_ids", "artist_ids", "genre_ids"}) {
                    db.execSQL("CREATE TABLE " + t + "(_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
                }
                db.execSQL("CREATE TABLE albumart(album_id INTEGER PRIMARY KEY, _data TEXT)");
                db.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members(_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " mime_type TEXT, title TEXT, date_added INTEGER)");
                db.execSQL("CREATE TRIGGER audio_deleted AFTER DELETE ON audio BEGIN"
                        + " DELETE FROM playlist_members WHERE audio_id=old._id; END");
                db.execSQL("CREATE TRIGGER playlist_deleted AFTER DELETE ON playlists BEGIN"
                        + " DELETE FROM playlist_members WHERE playlist_id=old._id; END");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                        + " artist_key, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                        + " (SELECT _data FROM albumart WHERE albumart.album_id=audio.album_id) AS album_art"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name FROM audio"
                        + " WHERE genre_id IS NOT NULL GROUP BY genre_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT *, _id AS audio_id FROM audio");
                StringBuilder cols = new StringBuilder();
                for (String c : AUDIO_COLS) cols.append(", a.").append(c);
                db.execSQL("CREATE VIEW playlist_audio AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order"
                        + cols + " FROM playlist_members m JOIN audio a ON a._id=m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table or view, extra where clause and its arguments for a uri; reads may use views, writes only tables. */
    private static String[] target(Uri uri, boolean write) {
        int code = MATCHER.match(uri);
        String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
        switch (code) {
            case MEDIA: return new String[]{"audio", null};
            case MEDIA_ID: return new String[]{"audio", "_id=?", id};
            case ALBUMS: return write ? null : new String[]{"albums", null};
            case ALBUM_ID: return write ? null : new String[]{"albums", "_id=?", id};
            case ARTISTS: return write ? null : new String[]{"artists", null};
            case ARTIST_ID: return write ? null : new String[]{"artists", "_id=?", id};
            case ARTIST_ALBUMS: return write ? null : new String[]{"albums", "_id IN (SELECT album_id FROM audio WHERE artist_id=?)", id};
            case GENRES: return write ? null : new String[]{"genres", null};
            case GENRE_ID: return write ? null : new String[]{"genres", "_id=?", id};
            case GENRE_MEMBERS: return write ? null : new String[]{"genre_members", "genre_id=?", id};
            case PLAYLISTS: return new String[]{"playlists", null};
            case PLAYLIST_ID: return new String[]{"playlists", "_id=?", id};
            case PLAYLIST_MEMBERS: return new String[]{write ? "playlist_members" : "playlist_audio", "playlist_id=?", id};
            case PLAYLIST_MEMBER_ID: return new String[]{write ? "playlist_members" : "playlist_audio",
                    "playlist_id=? AND _id=?", id, uri.getPathSegments().get(5)};
            case ALBUMART: return new String[]{"albumart", null};
            case ALBUMART_ID: return new String[]{"albumart", "album_id=?", id};
            case IMAGES: return new String[]{"images", null};
            case IMAGE_ID: return new String[]{"images", "_id=?", id};
            default: return null;
        }
    }

    private static String where(String[] t, String selection) {
        if (selection == null || selection.isEmpty()) return t[1];
        return t[1] == null ? selection : t[1] + " AND (" + selection + ")";
    }

    private static String[] args(String[] t, String[] selectionArgs) {
        String[] own = Arrays.copyOfRange(t, 2, t.length);
        if (selectionArgs == null) return own;
        String[] all = Arrays.copyOf(own, own.length + selectionArgs.length);
        System.arraycopy(selectionArgs, 0, all, own.length, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri, false);
        if (t == null) return null;
        if (sortOrder == null && t[0].equals("playlist_audio")) sortOrder = "play_order";
        Cursor c = helper.getReadableDatabase().query(t[0], projection, where(t, selection), args(t, selectionArgs),
                null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform provider reports a MIME type for each of these
        // URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = target(uri, true);
        if (t == null || (t[1] != null && !t[0].equals("playlist_members"))) return null;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = clean(db, t[0], values);
        long now = System.currentTimeMillis() / 1000;
        if (t[0].equals("audio")) {
            String data = v.getAsString("_data");
            String name = data == null ? "" : new File(data).getName();
            if (!v.containsKey("_display_name")) v.put("_display_name", name);
            if (!v.containsKey("title")) v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            if (!v.containsKey("artist")) v.put("artist", UNKNOWN);
            if (!v.containsKey("album")) v.put("album", UNKNOWN);
            if (!v.containsKey("date_added")) v.put("date_added", now);
            fillAudio(db, v);
        } else if (t[0].equals("playlists")) {
            if (!v.containsKey("date_added")) v.put("date_added", now);
            if (!v.containsKey("date_modified")) v.put("date_modified", now);
        } else if (t[0].equals("playlist_members")) {
            v.put("playlist_id", Long.parseLong(t[2]));
            if (!v.containsKey("play_order")) {
                v.put("play_order", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(play_order) + 1, 0)"
                        + " FROM playlist_members WHERE playlist_id=?", new String[]{t[2]}));
            }
        }
        long row = db.insertWithOnConflict(t[0], null, v, SQLiteDatabase.CONFLICT_REPLACE);
        if (row < 0) return null;
        Uri result = ContentUris.withAppendedId(uri, row);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri, true);
        if (t == null) return 0;
        int n = helper.getWritableDatabase().delete(t[0], where(t, selection), args(t, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri, true);
        if (t == null) return 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = clean(db, t[0], values);
        if (t[0].equals("audio")) fillAudio(db, v);
        if (t[0].equals("playlists") && !v.containsKey("date_modified")) v.put("date_modified", System.currentTimeMillis() / 1000);
        int n = v.size() == 0 ? 0 : db.update(t[0], v, where(t, selection), args(t, selectionArgs));
        if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] t = target(uri, true);
        String path = null;
        if (t != null && t[1] != null) {
            Cursor c = helper.getReadableDatabase().query(t[0], new String[]{"_data"}, t[1], args(t, null), null, null, null);
            if (c.moveToFirst()) path = c.getString(0);
            c.close();
        }
        if (path == null) throw new FileNotFoundException("No file for " + uri);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** Keeps only the values naming a column of the table. */
    private ContentValues clean(SQLiteDatabase db, String table, ContentValues values) {
        Set<String> cols = columns.get(table);
        if (cols == null) {
            cols = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext()) cols.add(c.getString(1));
            c.close();
            columns.put(table, cols);
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        for (String key : new HashSet<>(v.keySet())) {
            if (!cols.contains(key) || key.equals("_id")) v.remove(key);
        }
        return v;
    }

    /** Derives the *_key columns and the album, artist and genre ids (one stable id per name). */
    private static void fillAudio(SQLiteDatabase db, ContentValues v) {
        if (v.containsKey("title")) v.put("title_key", key(v.getAsString("title")));
        for (String col : new String[]{"artist", "album", "genre"}) {
            if (!v.containsKey(col)) continue;
            String name = v.getAsString(col);
            if (!col.equals("genre")) {
                if (name == null || name.isEmpty()) v.put(col, name = UNKNOWN);
                v.put(col + "_key", key(name));
            }
            if (name == null || name.isEmpty()) {
                v.putNull(col + "_id");
                continue;
            }
            db.execSQL("INSERT OR IGNORE INTO " + col + "_ids(name) VALUES(?)", new Object[]{name});
            v.put(col + "_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM " + col + "_ids WHERE name=?", new String[]{name}));
        }
    }

    /**
     * Only lower-cases the name. The platform fills the *_key columns with
     * MediaStore.Audio.keyFor, which also drops punctuation, leading articles and accents and
     * builds a collation key, so sorting and grouping by these keys can differ.
     */
    private static String key(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** Scans a folder (recursively, in name order) or a single file; returns the number of audio files added or updated. */
    public static int scan(Context context, File folder) {
        File[] files = folder.listFiles();
        if (files == null) return scanFile(context, folder) != null ? 1 : 0;
        Arrays.sort(files);
        int n = 0;
        for (File f : files) n += f.isDirectory() ? scan(context, f) : scanFile(context, f) != null ? 1 : 0;
        return n;
    }

    /** Reads one audio file's tags into the media store (insert, or update of the row with the same _data); returns its uri, or null if it is no audio file. */
    public static Uri scanFile(Context context, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        int m = Arrays.asList(MIME).indexOf(ext);
        if (!file.isFile() || m < 0 || m % 2 != 0) return null;
        String path = file.getAbsolutePath();
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", name);
        v.put("_size", file.length());
        v.put("mime_type", MIME[m + 1]);
        v.put("date_modified", file.lastModified() / 1000);
        v.put("title", name.substring(0, dot));
        v.put("artist", UNKNOWN);
        v.put("album", UNKNOWN);
        v.put("genre", "");
        byte[] art = null;
        try {
            AudioFile af = AudioFileIO.read(file);
            AudioHeader h = af.getAudioHeader();
            v.put("duration", h instanceof MP3AudioHeader
                    ? (long) (((MP3AudioHeader) h).getPreciseTrackLength() * 1000) : h.getTrackLength() * 1000L);
            Tag tag = af.getTag();
            if (tag != null) {
                putTag(v, "title", tag, FieldKey.TITLE);
                putTag(v, "artist", tag, FieldKey.ARTIST);
                putTag(v, "album", tag, FieldKey.ALBUM);
                putTag(v, "genre", tag, FieldKey.GENRE);
                putTag(v, "track", tag, FieldKey.TRACK);
                putTag(v, "year", tag, FieldKey.YEAR);
                try {
                    Artwork a = tag.getFirstArtwork();
                    if (a != null) art = a.getBinaryData();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            // unreadable tags: the row keeps the file-name values
        }
        ContentResolver cr = context.getContentResolver();
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri uri = null;
        Cursor c = cr.query(media, new String[]{"_id"}, "_data=?", new String[]{path}, null);
        if (c != null) {
            if (c.moveToFirst()) uri = ContentUris.withAppendedId(media, c.getLong(0));
            c.close();
        }
        if (uri != null) cr.update(uri, v, null, null);
        else uri = cr.insert(media, v);
        if (uri != null && art != null) saveArt(context, uri, art);
        return uri;
    }

    private static void putTag(ContentValues v, String col, Tag tag, FieldKey key) {
        try {
            String s = tag.getFirst(key).trim();
            if (col.equals("track") || col.equals("year")) {
                int i = 0;
                while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
                if (i > 0) v.put(col, Integer.parseInt(s.substring(0, Math.min(i, 9))));
            } else if (!s.isEmpty()) {
                v.put(col, s);
            }
        } catch (Exception ignored) {
        }
    }

    /** Writes embedded artwork to the cache folder as the album's art unless the album has art already. */
    private static void saveArt(Context context, Uri song, byte[] art) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(song, new String[]{"album_id"}, null, null, null);
        long albumId = c != null && c.moveToFirst() ? c.getLong(0) : -1;
        if (c != null) c.close();
        if (albumId < 0) return;
        Uri albumArt = Uri.parse("content://media/external/audio/albumart");
        c = cr.query(ContentUris.withAppendedId(albumArt, albumId), null, null, null, null);
        boolean has = c != null && c.getCount() > 0;
        if (c != null) c.close();
        if (has) return;
        File f = new File(context.getCacheDir(), "albumart/" + albumId);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(art);
        } catch (Exception e) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("album_id", albumId);
        v.put("_data", f.getAbsolutePath());
        cr.insert(albumArt, v);
    }
}
