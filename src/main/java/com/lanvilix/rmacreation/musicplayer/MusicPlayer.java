/*
 * Gives the rest of the app static entry points to the playback service and to media-store
 * playlists and files. bindToService starts and binds the service, and the ServiceBinder callback
 * stores the bound instance in mService. Every playback method checks mService before forwarding
 * to it. The playlist helpers query and change the playlist tables through the content resolver
 * and broadcast PLAYLIST_CHANGED; Favourites is an ordinary playlist found or created by name. The
 * file helpers map paths to media-store ids to delete, share or set files as the ringtone.
 */
package com.lanvilix.rmacreation.musicplayer;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils.IdType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the bound MusicService and to the media store's playlists and files. While no
 * service is bound, the playback calls do nothing and return defaults.
 */
public class MusicPlayer {

    /**
     * Set on connect and cleared on disconnect or when the last binding is released; while it is
     * null every playback call below is a no-op.
     */
    public static MusicService mService;
    /**
     * Count of successful binds not yet undone by unbindFromService.
     */
    private static int sBindings;
    private static final String FAVOURITES = "Favourites";

    /**
     * Returned from bindToService; holds the context and connection that unbindFromService needs
     * to undo that bind.
     */
    public static final class ServiceToken {
        final Context mContext;
        final ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    private static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a LocalBinder from MusicService yields an instance, and the caller's callback
            // runs afterwards, so it can already use mService.
            if (service instanceof MusicService.LocalBinder) mService = ((MusicService.LocalBinder) service).getService();
            if (mCallback != null) mCallback.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (mCallback != null) mCallback.onServiceDisconnected(name);
            // Cleared after the callback runs, so the callback still sees the disconnecting
            // instance.
            mService = null;
        }
    }

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MusicService.class);
        // Started as well as bound, so the service keeps running after every client has unbound.
        context.startService(intent);
        ServiceBinder binder = new ServiceBinder(callback);
        // A failed bind returns null without counting, and unbindFromService ignores a null token.
        if (!context.bindService(intent, binder, Context.BIND_AUTO_CREATE)) return null;
        sBindings++;
        return new ServiceToken(context, binder);
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) return;
        token.mContext.unbindService(token.mConnection);
        // The shared reference is dropped only when the count reaches zero; with two screens
        // bound, one unbinding keeps mService.
        if (--sBindings == 0) mService = null;
    }

    // ---- playback ----

    public static void playAll(Context context, long[] list, int position, long sourceId, IdType sourceType, boolean forceShuffle) {
        // A null list is ignored here, and an empty one is ignored by the service.
        if (mService != null && list != null) mService.open(list, position, forceShuffle);
    }

    public static void addToQueue(Context context, long[] list, long sourceId, IdType sourceType) {
        if (mService != null) mService.enqueue(list, false);
    }

    public static void playNext(Context context, long[] list, long sourceId, IdType sourceType) {
        if (mService != null) mService.enqueue(list, true);
    }

    public static void openFile(String path) {
        if (mService != null) mService.openFile(path);
    }

    public static void clearQueue() {
        if (mService != null) mService.clearQueue();
    }

    public static void playOrPause() {
        if (mService == null) return;
        // Toggles from the service's live state rather than from a cached flag.
        if (mService.isPlaying()) mService.pause();
        else mService.play();
    }

    public static void next() {
        if (mService != null) mService.next(true);
    }

    public static void previous(Context context, boolean force) {
        if (mService != null) mService.prev(force);
    }

    public static boolean isPlaying() {
        return mService != null && mService.isPlaying();
    }

    public static long seek(long position) {
        return mService != null ? mService.seek(position) : 0;
    }

    public static long position() {
        return mService != null ? mService.position() : 0;
    }

    public static long duration() {
        return mService != null ? mService.duration() : 0;
    }

    public static long[] getQueue() {
        return mService != null ? mService.getQueue() : new long[0];
    }

    public static int getQueuePosition() {
        // -1 when unbound matches the value the service itself reports when no entry is current.
        return mService != null ? mService.getQueuePosition() : -1;
    }

    public static int getQueueSize() {
        return mService != null ? mService.getQueueSize() : 0;
    }

    public static void setQueuePosition(int position) {
        if (mService != null) mService.setQueuePosition(position);
    }

    public static void moveQueueItem(int from, int to) {
        if (mService != null) mService.moveQueueItem(from, to);
    }

    public static int removeTrack(long id) {
        return mService != null ? mService.removeTrack(id) : 0;
    }

    public static boolean removeTrackAtPosition(long id, int position) {
        return mService != null && mService.removeTrackAtPosition(id, position);
    }

    public static void setVolume(float left, float right) {
        if (mService != null) mService.setVolume(left, right);
    }

    public static int getAudioSessionId() {
        return mService != null ? mService.getAudioSessionId() : -1;
    }

    public static String getTrackName() {
        // These getters read the song the service last loaded; after clearQueue that is a blank
        // Song.
        return mService != null ? mService.getSong().title : null;
    }

    public static String getArtistName() {
        return mService != null ? mService.getSong().artistName : null;
    }

    public static String getCurrentAlbumName() {
        return mService != null ? mService.getSong().albumName : null;
    }

    public static long getCurrentAudioId() {
        return mService != null ? mService.getSong().id : -1;
    }

    public static long getCurrentAlbumId() {
        return mService != null ? mService.getSong().albumId : -1;
    }

    public static String getPath() {
        return mService != null ? mService.getPath() : null;
    }

    // ---- playlists in the media store ----

    private static void notifyPlaylistChanged(Context context) {
        // Sent only to this app's package, so other apps never receive the playlist change.
        context.sendBroadcast(new Intent(MusicService.PLAYLIST_CHANGED).setPackage(context.getPackageName()));
    }

    /** The first row's id, or -1; closes the cursor. */
    private static long firstId(Cursor cursor) {
        // Reads column 0 of the first row; every caller projects only the _ID column, so that
        // column is the id.
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) id = cursor.getLong(0);
            cursor.close();
        }
        return id;
    }

    private static long findPlaylist(Context context, String name) {
        // Matches the name exactly; when several playlists share it, the first row returned wins.
        return firstId(context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null));
    }

    /** Returns the new playlist's id, or -1 when the name is empty or already taken. */
    public static long createPlaylist(Context context, String name) {
        // The name is checked before the insert, so a second call with the same name creates
        // nothing and returns -1.
        if (name == null || name.length() == 0 || findPlaylist(context, name) != -1) return -1;
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The broadcast goes out even when the insert returned no uri.
        notifyPlaylistChanged(context);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /** Appends the songs (0 marks an empty slot and is skipped); returns how many were added. */
    public static int addToPlaylist(Context context, long[] ids, long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        // New members continue the play order after the existing ones: a playlist with 3 members
        // given {5, 0, 7} gets the rows (5, order 3) and (7, order 4), and the method returns the
        // inserted count, here 2.
        int order = 0;
        if (cursor != null) {
            // A null cursor leaves order at 0, so the new songs start the play order.
            order = cursor.getCount();
            cursor.close();
        }
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (long id : ids) {
            if (id <= 0) continue;
            ContentValues values = new ContentValues(2);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            rows.add(values);
        }
        int added = resolver.bulkInsert(uri, rows.toArray(new ContentValues[0]));
        notifyPlaylistChanged(context);
        return added;
    }

    public static void removeFromPlaylist(Context context, long id, long playlistId) {
        // Deletes every member row with this audio id, so a song listed twice leaves the playlist
        // entirely.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", new String[]{String.valueOf(id)});
        notifyPlaylistChanged(context);
    }

    /** The id of the "Favourites" playlist, created when missing. */
    public static long getFavouritesPlaylistId(Context context) {
        long id = findPlaylist(context, FAVOURITES);
        // The first call creates the playlist and later calls find it by name, so if it is renamed
        // the next call creates a new one.
        return id != -1 ? id : createPlaylist(context, FAVOURITES);
    }

    private static boolean isInPlaylist(Context context, long songId, long playlistId) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                new String[]{String.valueOf(songId)}, null);
        if (cursor == null) return false;
        // Any matching member row counts, however many there are.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public static boolean isFavourite(Context context, long songId) {
        // Looking up the favourites id can itself create the playlist, so this check may write to
        // the media store.
        return isInPlaylist(context, songId, getFavouritesPlaylistId(context));
    }

    /** Adds the song to Favourites or removes it; returns whether it is a favourite now. */
    public static boolean toggleFavourite(Context context, long songId) {
        long playlistId = getFavouritesPlaylistId(context);
        // Removal drops every copy of the song, so a single toggle fully clears a song that was
        // added twice.
        if (isInPlaylist(context, songId, playlistId)) {
            removeFromPlaylist(context, songId, playlistId);
            return false;
        }
        addToPlaylist(context, new long[]{songId}, playlistId);
        return true;
    }

    // ---- files ----

    /** The media-store id of the audio file at path, or -1. */
    public static long getSongIdfromPath(String path, Context context) {
        // The DATA path must match exactly, so callers pass the absolute path as the media store
        // holds it.
        return firstId(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null));
    }

    private static Uri getUriForPath(Context context, String path) {
        long id = getSongIdfromPath(path, context);
        // Indexed files get a content uri, which the read grant in the share intents applies to;
        // the others fall back to a file uri.
        return id != -1 ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id) : Uri.fromFile(new File(path));
    }

    /** Deletes the files, their media-store rows and their queue entries. The entries go 400 ms later: the queue
     *  screens take out the rows they list 300 ms after this call, by position, and a list reloaded before then
     *  would lose other rows. */
    public static void deleteMultiple(Context context, List<File> files) {
        final List<Long> ids = new ArrayList<>();
        for (File file : files) {
            // Only files the media store knows lose their row and their queue entries; the file
            // itself is deleted either way.
            long id = getSongIdfromPath(file.getAbsolutePath(), context);
            if (id != -1) {
                context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
                ids.add(id);
            }
            file.delete();
        }
        // ids is final and filled before posting, so the delayed runnable on the main thread
        // removes exactly the tracks whose rows were deleted.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (long id : ids) removeTrack(id);
            }
        }, 400);
        // REFRESH goes out at once, before the delayed queue removal runs.
        context.sendBroadcast(new Intent(MusicService.REFRESH).setPackage(context.getPackageName()));
    }

    public static void shareSingle(Context context, String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, getUriForPath(context, path));
        // Lets the receiving app read the content uris passed in EXTRA_STREAM.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    public static void shareMultiple(List<File> files, Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Each file is resolved on its own, so one share can mix content and file uris.
        for (File file : files) uris.add(getUriForPath(context, file.getAbsolutePath()));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("audio/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "Share"));
    }

    /** Makes the file at path the phone ringtone; a file the media store lacks is added with title and artist. */
    public static void setRingtone(Context context, String path, String title, String artist) {
        long id = getSongIdfromPath(path, context);
        Uri uri;
        // An indexed file is reused as it is; only an unknown path gets a new row, flagged as a
        // ringtone.
        if (id != -1) {
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        try {
            // Any exception from writing the system setting is caught and reported with a toast
            // instead of reaching the caller.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, title + " set as ringtone", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "Can't set ringtone", Toast.LENGTH_SHORT).show();
        }
    }

    public static void performScan(Context context, File file) {
        // Asks the media scanner to index the file, after which getSongIdfromPath can find it; no
        // callback is passed, so the caller is not told when that happens.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
