/*
 * Keeps a queue of media-store song ids with a current index, mPlayPos, and plays the entry there
 * through one MediaPlayer. Each song change goes through openCurrent, which resets the player,
 * loads the song and marks it prepared. play, seek and the position queries touch the player only
 * when it is prepared. State changes are broadcast to the app's own package with the current
 * song's fields. Shuffle picks random next positions and records the path it took in mHistory,
 * which is cleared whenever positions shift.
 */
package com.lanvilix.rmacreation.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lanvilix.rmacreation.musicplayer.dataloaders.PlayHistory;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * The playback engine: a queue of media-store song ids played with one MediaPlayer (so its audio
 * session stays the same for the equalizer). Clients bind through MusicPlayer and get this
 * service from the local binder.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String META_CHANGED = "com.lanvilix.rmacreation.musicplayer.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.lanvilix.rmacreation.musicplayer.playstatechanged";
    public static final String QUEUE_CHANGED = "com.lanvilix.rmacreation.musicplayer.queuechanged";
    public static final String REFRESH = "com.lanvilix.rmacreation.musicplayer.refresh";
    public static final String PLAYLIST_CHANGED = "com.lanvilix.rmacreation.musicplayer.playlistchanged";

    private final IBinder mBinder = new LocalBinder();
    private final ArrayList<Long> mQueue = new ArrayList<>();
    // positions played before, so previous retraces a shuffled order
    private final ArrayList<Integer> mHistory = new ArrayList<>();
    private final Random mRandom = new Random();
    private MediaPlayer mPlayer;
    /**
     * -1 means no queue entry is current, as after clearQueue or after opening a file the media
     * store does not know.
     */
    private int mPlayPos = -1;
    private Song mSong = new Song();
    private String mPath;
    /**
     * mPrepared means the player holds a loaded source; mCounted means this load is already
     * recorded in the play history.
     */
    private boolean mPrepared, mCounted;
    // set by each playAll: only "shuffle all" plays its queue in random order
    private boolean mShuffle;
    /**
     * Channel volumes are re-applied to each newly prepared song, so a balance set once survives
     * track changes.
     */
    private float mLeft, mRight;

    private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires on AUDIO_BECOMING_NOISY, for example when headphones are unplugged, and pauses
            // only when the user's setting allows it.
            if (PreferencesUtility.getInstance(context).pauseEnabledOnDetach()) pause();
        }
    };

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        // the balance the equalizer screen stored
        mLeft = PreferencesUtility.getInstance(this).getLeftVolValue();
        mRight = PreferencesUtility.getInstance(this).getRightVolValue();
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mNoisyReceiver, filter, Context.RECEIVER_EXPORTED);
        else registerReceiver(mNoisyReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mNoisyReceiver);
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Not forced, so finishing the last song of an unshuffled queue stops playback instead of
        // wrapping.
        next(false);
    }

    private void notifyChange(String what) {
        Intent intent = new Intent(what).setPackage(getPackageName());
        intent.putExtra("id", mSong.id);
        intent.putExtra("track", mSong.title);
        intent.putExtra("artist", mSong.artistName);
        intent.putExtra("album", mSong.albumName);
        // Read at send time, so the META_CHANGED sent by openCurrent reports false, since the
        // newly loaded song has not started.
        intent.putExtra("playing", isPlaying());
        sendBroadcast(intent);
    }

    /** Loads the song at mPlayPos (or mPath when nothing is queued) into the player, paused. */
    private void openCurrent() {
        mPrepared = false;
        mCounted = false;
        mPlayer.reset();
        // An out-of-range position, such as -1 after openFile of an unknown path, leaves mSong and
        // mPath as the caller set them.
        if (mPlayPos >= 0 && mPlayPos < mQueue.size()) {
            mSong = SongLoader.getSongForID(this, mQueue.get(mPlayPos));
            mPath = mSong.path;
        }
        try {
            mPlayer.setDataSource(mPath);
            mPlayer.prepare();
            mPlayer.setVolume(mLeft, mRight);
            mPrepared = true;
        } catch (Exception e) {
            Log.e("MusicService", "cannot play " + mPath, e);
        }
        notifyChange(META_CHANGED);
    }

    private void stop() {
        mPlayer.reset();
        mPrepared = false;
    }

    public void play() {
        if (!mPrepared) {
            // When unprepared with nothing selected, play starts from the top of a non-empty
            // queue; with neither a queue nor a path there is nothing to load.
            if (mPlayPos < 0 && !mQueue.isEmpty()) mPlayPos = 0;
            if (mPlayPos < 0 && mPath == null) return;
            openCurrent();
            if (!mPrepared) return;
        }
        mPlayer.start();
        // Counted once per load and only for indexed songs; a file opened by path carries id -1.
        if (!mCounted && mSong.id >= 0) {
            PlayHistory.getInstance(this).played(mSong.id);
            mCounted = true;
        }
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    /** force: the user asked for it, so the end of the queue wraps. */
    public void next(boolean force) {
        int size = mQueue.size();
        if (size == 0) return;
        int pos;
        // Shuffle redraws until the position differs from the current one, and with one song it
        // falls through to the sequential branches. Example: size 3 at position 2, unforced, stops
        // and broadcasts; forced, it goes to 0.
        if (mShuffle && size > 1) {
            do {
                pos = mRandom.nextInt(size);
            } while (pos == mPlayPos);
        } else if (mPlayPos + 1 < size) {
            pos = mPlayPos + 1;
        } else if (force) {
            pos = 0;
        } else {
            notifyChange(PLAYSTATE_CHANGED);
            return;
        }
        // The old position is pushed before moving, so prev in shuffle mode can pop back to it.
        if (mPlayPos >= 0) mHistory.add(mPlayPos);
        mPlayPos = pos;
        openCurrent();
        play();
    }

    /** Restarts the song when more than 3 s have played, unless forced; otherwise goes back one. */
    public void prev(boolean force) {
        // An unforced call after more than 3000 ms only restarts the song: at 4000 ms the first
        // press restarts, and a second press within 3 s goes back.
        if (!force && position() > 3000) {
            seek(0);
            return;
        }
        if (mQueue.isEmpty()) return;
        // With an empty history, as in unshuffled play, it steps back one and wraps from 0 to the
        // last entry.
        if (mShuffle && !mHistory.isEmpty()) {
            mPlayPos = mHistory.remove(mHistory.size() - 1);
        } else {
            mPlayPos = mPlayPos > 0 ? mPlayPos - 1 : mQueue.size() - 1;
        }
        openCurrent();
        play();
    }

    public long seek(long pos) {
        if (mPrepared) mPlayer.seekTo((int) pos);
        // Returns the requested position even when nothing is loaded and nothing moved.
        return pos;
    }

    public long position() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long duration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    /** Replaces the queue with list and plays it from position (with forceShuffle, a random one when it is -1). */
    public void open(long[] list, int position, boolean forceShuffle) {
        if (list.length == 0) return;
        mQueue.clear();
        mHistory.clear();
        for (long id : list) mQueue.add(id);
        mShuffle = forceShuffle;
        // Example: 5 ids with forceShuffle and position -1 give a random index from 0 to 4;
        // position 7 without shuffle gives 0.
        if (forceShuffle && position < 0) position = mRandom.nextInt(list.length);
        mPlayPos = position >= 0 && position < list.length ? position : 0;
        notifyChange(QUEUE_CHANGED);
        openCurrent();
        play();
    }

    /** Loads a file by path, as the only queue entry when the media store knows it; does not start it. */
    public void openFile(String path) {
        long id = MusicPlayer.getSongIdfromPath(path, this);
        mQueue.clear();
        mHistory.clear();
        // Set before openCurrent so an unindexed file still has a path to load; for an indexed
        // file, openCurrent replaces it with the loaded song's path.
        mPath = path;
        if (id >= 0) {
            mQueue.add(id);
            mPlayPos = 0;
        } else {
            mPlayPos = -1;
            mSong = new Song(-1, -1, -1, new File(path).getName(), "<unknown>", "<unknown>", 0, 0, path);
        }
        notifyChange(QUEUE_CHANGED);
        // Leaves the song loaded and paused; a later play() starts it directly, since it is
        // already prepared.
        openCurrent();
    }

    /** Adds ids (0 marks an empty slot and is skipped) after the current song or at the end. */
    public void enqueue(long[] list, boolean next) {
        boolean wasEmpty = mQueue.isEmpty();
        // Play-next inserts right after the current song and keeps the list order: queue [a, b, c]
        // at position 0 plus [x, y] gives [a, x, y, b, c].
        int at = next && !wasEmpty ? mPlayPos + 1 : mQueue.size();
        for (long id : list) {
            if (id > 0) mQueue.add(at++, id);
        }
        notifyChange(QUEUE_CHANGED);
        // Only a queue that was empty starts playing its new first entry; otherwise the current
        // song carries on.
        if (wasEmpty && !mQueue.isEmpty()) {
            mPlayPos = 0;
            openCurrent();
            play();
        }
    }

    public int removeTrack(long id) {
        int removed = 0;
        // Walks from the end, so removing an entry never shifts the indices still to be checked.
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (mQueue.get(i) == id) {
                removeAt(i);
                removed++;
            }
        }
        if (removed > 0) notifyChange(QUEUE_CHANGED);
        return removed;
    }

    public boolean removeTrackAtPosition(long id, int position) {
        if (position < 0 || position >= mQueue.size() || mQueue.get(position) != id) return false;
        removeAt(position);
        notifyChange(QUEUE_CHANGED);
        return true;
    }

    private void removeAt(int i) {
        mQueue.remove(i);
        // Indices shift, so the recorded positions would point at other songs.
        mHistory.clear();
        if (i < mPlayPos) {
            mPlayPos--;
        } else if (i == mPlayPos) {
            // Read before openCurrent resets the player, so a removed playing song is followed by
            // a playing one and a paused song by a paused one.
            boolean wasPlaying = isPlaying();
            if (mQueue.isEmpty()) {
                clearQueue();
                return;
            }
            // The next song now sits at the same index; removing the last entry wraps to 0.
            if (mPlayPos >= mQueue.size()) mPlayPos = 0;
            openCurrent();
            if (wasPlaying) play();
        }
    }

    public void clearQueue() {
        stop();
        mQueue.clear();
        mHistory.clear();
        mPlayPos = -1;
        mPath = null;
        mSong = new Song();
        notifyChange(QUEUE_CHANGED);
        notifyChange(META_CHANGED);
    }

    public void setQueuePosition(int index) {
        if (index < 0 || index >= mQueue.size()) return;
        if (mPlayPos >= 0) mHistory.add(mPlayPos);
        mPlayPos = index;
        openCurrent();
        play();
    }

    public void moveQueueItem(int from, int to) {
        if (from < 0 || from >= mQueue.size() || to < 0 || to >= mQueue.size() || from == to) return;
        // Example: with 5 entries and current 2, moving 0 to 3 shifts the current song to 1, and
        // moving 4 to 1 shifts it to 3.
        mQueue.add(to, mQueue.remove(from));
        mHistory.clear();
        if (mPlayPos == from) mPlayPos = to;
        else if (from < mPlayPos && to >= mPlayPos) mPlayPos--;
        else if (from > mPlayPos && to <= mPlayPos) mPlayPos++;
        notifyChange(QUEUE_CHANGED);
    }

    public long[] getQueue() {
        long[] list = new long[mQueue.size()];
        for (int i = 0; i < list.length; i++) list[i] = mQueue.get(i);
        return list;
    }

    public int getQueuePosition() {
        return mPlayPos;
    }

    public int getQueueSize() {
        return mQueue.size();
    }

    public void setVolume(float left, float right) {
        mLeft = left;
        mRight = right;
        mPlayer.setVolume(left, right);
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    public Song getSong() {
        return mSong;
    }

    public String getPath() {
        return mPath;
    }
}
