/*
 * Base screen that holds a binding to the playback service from onCreate to onDestroy and relays
 * the service's broadcasts to child screens that register with it. The receiver is active only
 * between onStart and onStop, so a stopped activity gets no updates and catches up on its next
 * start. Each broadcast action maps to one of the three MusicStateListener callbacks. This class
 * implements those callbacks by fanning each one out to a copy of its listener list.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.MusicService;
import com.lanvilix.rmacreation.musicplayer.listeners.MusicStateListener;

import java.util.ArrayList;

/**
 * Binds the playback service while the activity exists and passes the service's broadcasts on to
 * the registered MusicStateListener screens.
 */
public class BaseActivity extends BaseThemedActivity implements ServiceConnection, MusicStateListener {

    /**
     * Registered screens in registration order; the list never holds null, a duplicate or this
     * activity itself (see setMusicStateListenerListener).
     */
    private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();
    /**
     * Returned by bindToService in onCreate and handed back in onDestroy; null after destroy.
     */
    private MusicPlayer.ServiceToken mToken;

    private final BroadcastReceiver mPlaybackStatus = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Metadata and play/pause changes share one callback; queue changes and refreshes both
            // make listeners reload their data.
            if (MusicService.META_CHANGED.equals(action) || MusicService.PLAYSTATE_CHANGED.equals(action)) {
                onMetaChanged();
            } else if (MusicService.QUEUE_CHANGED.equals(action) || MusicService.REFRESH.equals(action)) {
                restartLoader();
            } else if (MusicService.PLAYLIST_CHANGED.equals(action)) {
                onPlaylistChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToken = MusicPlayer.bindToService(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        filter.addAction(MusicService.REFRESH);
        filter.addAction(MusicService.PLAYLIST_CHANGED);
        // The flag form of registerReceiver exists from API 33; RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(mPlaybackStatus, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(mPlaybackStatus, filter);
        // each start shows the current state (also to the screens just created): broadcasts sent while stopped were missed
        onMetaChanged();
        onPlaylistChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws, so the two calls must stay in these matching callbacks.
        unregisterReceiver(mPlaybackStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicPlayer.unbindFromService(mToken);
        mToken = null;
        // Drops the references to listener screens so they are not kept alive past this activity.
        mMusicStateListener.clear();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Refreshes listeners as soon as the binding is up, since the refresh in onStart can run
        // before the service is connected.
        onMetaChanged();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    public void setMusicStateListenerListener(MusicStateListener status) {
        // Refuses null, duplicates and this activity itself; since its own onMetaChanged fans out
        // to the list, adding itself would recurse without end.
        if (status != null && status != this && !mMusicStateListener.contains(status)) mMusicStateListener.add(status);
    }

    public void removeMusicStateListenerListener(MusicStateListener status) {
        mMusicStateListener.remove(status);
    }

    @Override
    public void onMetaChanged() {
        // Iterates over a copy, so a listener that adds or removes listeners during its callback
        // does not cause a ConcurrentModificationException.
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) listener.onMetaChanged();
    }

    @Override
    public void restartLoader() {
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) listener.restartLoader();
    }

    @Override
    public void onPlaylistChanged() {
        for (MusicStateListener listener : new ArrayList<>(mMusicStateListener)) listener.onPlaylistChanged();
    }
}
