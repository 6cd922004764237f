package com.lanvilix.rmacreation.musicplayer.listeners;

/** Screens registered with BaseActivity hear about playback and library changes through this. */
public interface MusicStateListener {

    /** The queue or the media library changed: reload what is shown. */
    void restartLoader();

    /** A playlist was created or changed. */
    void onPlaylistChanged();

    /** The song or its play state changed. */
    void onMetaChanged();
}
