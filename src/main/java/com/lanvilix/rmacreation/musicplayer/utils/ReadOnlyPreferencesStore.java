package com.lanvilix.rmacreation.musicplayer.utils;

import android.media.audiofx.Equalizer;

import java.util.Set;

/**
 * Read side of the preference store. Code that only needs to read can take this type, so it cannot
 * change stored values; PreferencesStore adds the equalizer setters. The repeat mode is a plain
 * int whose values are not defined here.
 */
public interface ReadOnlyPreferencesStore {

    /**
     * @return preferred equalizer enabled status
     */
    boolean getEqualizerEnabled();

    /**
     * @return preferred equalizer settings
     */
    Equalizer.Settings getEqualizerSettings();

    /**
     * @return the preferred equalizer preset id
     */
    int getEqualizerPresetId();

    /**
     * @return whether or not to open Now Playing when starting a new queue
     */
    boolean openNowPlayingOnNewQueue();

    /**
     * @return whether or not logging should be used
     */
    boolean allowLogging();

    /**
     * @return whether or not gestures are enabled on Now Playing
     */
    boolean enableNowPlayingGestures();

    /**
     * @return whether or not to use mobile network
     */
    boolean useMobileNetwork();

    /**
     * @return whether or not to show the first-start dialog
     */
    boolean showFirstStart();

    /**
     * @return whether or not the queue should be shuffled
     */
    boolean isShuffled();

    /**
     * @return current queue's repeat mode
     */
    int getRepeatMode();

    /**
     * @return user's included directories
     */
    Set<String> getIncludedDirectories();

    /**
     * @return user's excluded directories
     */
    Set<String> getExcludedDirectories();
}
