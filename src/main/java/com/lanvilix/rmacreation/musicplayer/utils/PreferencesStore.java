package com.lanvilix.rmacreation.musicplayer.utils;

import android.media.audiofx.Equalizer;

/**
 * Writable extension of ReadOnlyPreferencesStore. It adds setters only for the three equalizer
 * values.
 */
public interface PreferencesStore extends ReadOnlyPreferencesStore {

    /**
     * save modified equalizer settings {@link Equalizer.Settings} to data store
     * @param settings new settings
     */
    void setEqualizerSettings(Equalizer.Settings settings);

    /**
     * @param enabled preferred equalizer enabled status
     */
    void setEqualizerEnabled(boolean enabled);

    /**
     * @param id preferred equalizer preset id
     */
    void setEqualizerPresetId(int id);
}
