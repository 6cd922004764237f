/*
 * Wraps the app's default SharedPreferences behind one lazily created shared instance and exposes
 * typed getters and setters for playback, equalizer, interface, sort-order and background
 * settings. Each getter reads a fixed key with a hard-coded default, so a key that was never
 * written yields that default instead of failing. Setters write through an Editor and apply(); a
 * few of them (start page, equalizer mode, now-playing index, sort orders) do that write from an
 * AsyncTask. The store handle is a static field set by the constructor, so getInstance or the
 * constructor must run before any accessor is used. The loadPref methods choose a background for
 * an ImageView from the stored background index, then either load it directly or pass a bitmap to
 * doBlurrStuff, which blurs it off the UI thread and cross-fades it in.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.ChangeTheme;
import com.bumptech.glide.Glide;

/**
 * Utility class to simplify storing and accessing {@link SharedPreferences}.
 */
@SuppressLint("CommitPrefEdits")
@SuppressWarnings("deprecation")
public final class PreferencesUtility {

    /**
     * These keys are public, so code outside this class can read or write the same entries
     * directly. The string values, not the constant names, are what the store persists.
     */
    public static final String LAST_ADDED_CUTOFF = "last_added_cutoff";
    public static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
    public static final String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";

    /**
     * The quoted strings are the on-disk keys: changing one makes values saved under the old
     * string unreachable, while renaming only the Java constant is harmless.
     */
    private static final String EQUALIZER_SWITCH_VALUE = "equalizer_switch_value";
    private static final String BALANCE_SEEKBAR_VALUE = "bal_sb_progress";
    /**
     * Left and right channel volumes are stored as floats. Their getters default to 1 when nothing
     * has been saved yet.
     */
    public static final String VOL_LEFT_VALUE = "vol_left_value";
    public static final String VOL_RIGHT_VALUE = "vol_right_value";
    /**
     * Five band entries and five text entries, indexed 0 to 4, each with its own getter and setter
     * pair. Index 0 of both groups defaults to 300 and the other indexes default to 0.
     */
    private final static String EQ_BAND0_VALUE = "eq_band0_value";
    private final static String EQ_BAND1_VALUE = "eq_band1_value";
    private final static String EQ_BAND2_VALUE = "eq_band2_value";
    private final static String EQ_BAND3_VALUE = "eq_band3_value";
    private final static String EQ_BAND4_VALUE = "eq_band4_value";
    private final static String EQ_TEXT0_VALUE = "eq_text0_value";
    private final static String EQ_TEXT1_VALUE = "eq_text1_value";
    private final static String EQ_TEXT2_VALUE = "eq_text2_value";
    private final static String EQ_TEXT3_VALUE = "eq_text3_value";
    private final static String EQ_TEXT4_VALUE = "eq_text4_value";


    /**
     * Keys for the theme name and the on/off switches of the settings screens. Each switch has a
     * getter with its own default, listed beside that getter.
     */
    private static final String THEME_PREFERNCE = "theme_preference";
    private static final String ANIM_SWITCH_VALUE = "anim_switch_value";
    private static final String STATUS_SWITCH_VALUE = "status_switch_value";
    private static final String NAV_SWITCH_VALUE = "nav_switch_value";
    private static final String FULLSCREEN_SWITCH_VALUE = "fullscrn_switch_value";
    private static final String FOOTER_SWITCH_VALUE = "footer_switch_value";
    private static final String SHUFFLE_SWITCH_VALUE = "shuffle_switch_value";
    private static final String AUTO_PAUSE_SWITCH_VALUE = "pausepl_switch_value";
    private static final String AUTO_NP_SWITCH_VALUE = "auto_np_switch_value";
    private static final String DRAWER_SWITCH_VALUE = "drawer_switch_value";
    private static final String FIRST_RUN_VALUE = "first_run_value";
    private static final String LOAD_ARTIST_VALUE = "load_artist_bg";
    private static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";


    /**
     * Sort-order keys store plain strings that the matching getters return unchanged. Writes to
     * these keys all go through setSortOrder.
     */
    public static final String ALBUM_SORT_ORDER = "album_sort_order";
    public static final String ARTIST_SORT_ORDER = "artist_sort_order";
    public static final String ARTIST_ALBUM_SORT_ORDER = "artist_album_sort_order";
    public static final String GENRE_SORT_ORDER = "genre_sort_order";

    public static final String SONG_SORT_ORDER = "song_sort_order";
    /**
     * View-mode keys hold ints; three of their getters fall back to values from Constants and the
     * playlist one falls back to 1.
     */
    private static final String TOGGLE_PLAYLIST_VIEW = "toggle_playlist_view";
    /**
     * The stored key is the literal "toogle_song_view" as written here; existing saved song-view
     * values live under exactly that string.
     */
    private static final String TOGGLE_SONG_VIEW = "toogle_song_view";
    private static final String TOGGLE_ALBUM_VIEW = "toggle_album_view";
    private static final String TOGGLE_ARTIST_VIEW = "toggle_artist_view";
    private static final String TOGGLE_SHOW_AUTO_PLAYLIST = "toggle_show_auto_playlist";


    /**
     * Miscellaneous keys for counters, indexes, first-run flags, dialog state and background
     * selection.
     */
    private static final String APP_OPEN_VALUE = "app_open_value";
    private static final String NOW_PLAYING_INDEX = "now_playing_index";
    private static final String START_PAGE_INDEX = "start_page_index";
    private static final String RATE_ASK_LATER = "sp_rate_ask_later";
    private static final String SHOW_RATE_DIALOG = "sp_rate_dialog";
    private static final String BG_CHANGE_VALUE = "bg_change_value";
    /**
     * The persisted key string is "start_page_preference_latopened", spelled as it stands,
     * whatever the constant is called.
     */
    private static final String START_PAGE_PREFERENCE_LASTOPENED = "start_page_preference_latopened";
    private static final String NP_FIRST_RUN = "np_first_run";
    private static final String EQ_FIRST_RUN_VALUE = "eq_first_run";
    private static final String EQ_MODE_VALUE = "eq_mode_value";
    private static final String EQ_BAR_PROGRESS_VALUE = "eq_bar_progress";
    private static final String TOGGLE_BG_VALUE = "toggle_bg_value";
    private static final String BG_VALUE = "bg_value";
    private static final String BG_MODE_VALUE = "bg_mode_value";
    private static final String FIRST_RECREATE_VALUE = "first_recreate_value";
    private static final String BOOLEAN_SHAKE = "boolean_shake_value";
    private static final String SHAKE_SENSITIVITY_VALUE = "shake_sensitivity_value";
    private static final String DRAG_DROP_VVALUE = "drag_drop_value";
    private static final String SP_DIALOG = "sp_dialog_value";
    private static final String SELECTED_PRESET_VALUE = "selected_preset_value";
    private static final String ON_PAUSE_VALUE = "on_pause_value";


    /**
     * Keys for back-press state, now-playing theme change, track selector toggle and the current
     * equalizer preset.
     */
    private static final String SUPER_BACK_PRESSED = "main_back_called";
    private static final String NOW_PLAYNG_THEME_VALUE = "now_playing_theme_value";
    private static final String TOGGLE_XPOSED_TRACKSELECTOR = "toggle_xposed_trackselector";
    private static final String CURRENT_PRESET_VALUE = "current_preset_value";
    /**
     * Lazily created shared instance returned by getInstance; it stays null until the first call.
     */
    private static PreferencesUtility sInstance;
    /**
     * Static, so every PreferencesUtility object and any outside code reading this field share one
     * store handle. Each constructor call overwrites it.
     */
    public static SharedPreferences mPreferences;
    /**
     * Holds the drawer-blur switch as read by the most recent loadPref call; loadPref refreshes it
     * on every run.
     */
    boolean blur;
    Activity context;

    /**
     * Singleton pattern
     */
    public PreferencesUtility(final Context context) {
        // Because the field is static, building another instance replaces the handle for every
        // existing instance as well. getDefaultSharedPreferences resolves the package-wide default
        // file, so the handle keeps pointing at that same file.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Singleton pattern
     *
     * @param context The {@link Context} to use
     * @return The shared instance of this class.
     */
    public static final PreferencesUtility getInstance(final Context context) {
        // The first call creates the instance from the application context, so the singleton does
        // not keep an Activity alive. Later calls ignore their context argument and return the
        // same object.
        if (sInstance == null) {
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * @param listener The {@link SharedPreferences.OnSharedPreferenceChangeListener} to
     *                 register
     */
    public void setOnSharedPreferenceChangeListener(
            final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences keeps registered listeners only weakly, so the caller must hold its
        // own reference to the listener or it may stop receiving callbacks.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return True if playback is paused when headphones are detached
     */
    public boolean pauseEnabledOnDetach() {
        // Reads the same key as getAutoPauseSwitchValue with the same default of true, so both
        // methods always agree. setAutoPauseSwitchValue is the writer for this key.
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
    }

    /**
     * @return The selected theme name
     */
    public String getTheme() {
        // Returns "light" until a theme name has been stored.
        return mPreferences.getString(THEME_PREFERNCE, "light");
    }

    /**
     * @return start page index
     */
    public int getStartPageIndex() {
        // Defaults to 1 when no start page has been stored.
        return mPreferences.getInt(START_PAGE_INDEX, 1);
    }

    /**
     * @param valueAnim start page index
     */
    public void setStartPageIndex(final int valueAnim) {
        // The write is queued on an AsyncTask, so a getStartPageIndex call made right after this
        // method returns can still see the previous value.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(START_PAGE_INDEX, valueAnim);
                editor.apply();
                return null;
            }
        }.execute();

    }

    /**
     * @return selectedPresetValue value
     */
    public int getselectedPresetValue() {
        // Defaults to 0; setselectedPresetValue writes it synchronously with apply().
        return mPreferences.getInt(SELECTED_PRESET_VALUE, 0);
    }


    /**
     * @param valueAnim value to store
     */
    public void setselectedPresetValue(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(SELECTED_PRESET_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return shake sensitivity value
     */
    public int getShakeSensitivityValue() {
        // Defaults to 5 when no sensitivity has been saved.
        return mPreferences.getInt(SHAKE_SENSITIVITY_VALUE, 5);
    }

    /**
     * @param valueAnim value to store
     */
    public void setShakeSensitivityValue(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(SHAKE_SENSITIVITY_VALUE, valueAnim);
        editor.apply();
    }


    /**
     * @return drag and drop value
     */
    public boolean getDragNDropValue() {
        // Drag and drop is treated as enabled (true) until it is explicitly switched off.
        return mPreferences.getBoolean(DRAG_DROP_VVALUE, true);
    }


    /**
     * @param valueAnim value to store
     */
    public void setDragNDropValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(DRAG_DROP_VVALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return auto background change value
     */
    public boolean getAutoBgChangeValue() {
        // Defaults to true, so the automatic background change is on for a fresh install.
        return mPreferences.getBoolean(BG_CHANGE_VALUE, true);
    }


    /**
     * @param valueAnim value to store
     */
    public void setAutoBgChangeValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(BG_CHANGE_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return BG MODE value
     */
    public int getBgModeValue() {
        // Defaults to 0 when no background mode is stored.
        return mPreferences.getInt(BG_MODE_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setBgModeValue(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(BG_MODE_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return AppOpen Value
     */
    public int getAppOpenValue() {
        // Defaults to 2 rather than 0 when the key is absent.
        return mPreferences.getInt(APP_OPEN_VALUE, 2);
    }

    /**
     * @param valueAnim value to store
     */
    public void setAppOpenValue(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(APP_OPEN_VALUE, valueAnim);
        editor.apply();
    }


    /**
     * @return super back pressed value
     */
    public boolean getSuperBackPressedValue() {
        // Defaults to false; setSuperBackPressedValue overwrites it.
        return mPreferences.getBoolean(SUPER_BACK_PRESSED, false);
    }

    /**
     * @param valueAnim value to store
     */
    public void setSuperBackPressedValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(SUPER_BACK_PRESSED, valueAnim);
        editor.apply();
    }


    /**
     * @return first recreate value
     */
    public boolean getFirstRecreateValue() {
        // Defaults to false until setFirstRecreateValue stores true.
        return mPreferences.getBoolean(FIRST_RECREATE_VALUE, false);
    }

    /**
     * @param valueAnim value to store
     */
    public void setFirstRecreateValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(FIRST_RECREATE_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return shake value
     */
    public boolean getShakeValue() {
        // Shake handling is off (false) by default; getShakeSensitivityValue supplies its separate
        // strength setting.
        return mPreferences.getBoolean(BOOLEAN_SHAKE, false);
    }

    /**
     * @param valueAnim value to store
     */
    public void setShakeValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(BOOLEAN_SHAKE, valueAnim);
        editor.apply();
    }

    /**
     * @return balance seekbar progress
     */
    public int getBalanceSBValue() {
        // Defaults to 50 when no balance position has been saved.
        return mPreferences.getInt(BALANCE_SEEKBAR_VALUE, 50);
    }

    /**
     * @param valueAnim value to store
     */
    public void setBalanceSBValue(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(BALANCE_SEEKBAR_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return left volume value
     */
    public float getLeftVolValue() {
        // Float read with default 1; setLeftVolValue stores the raw float without range checks.
        return mPreferences.getFloat(VOL_LEFT_VALUE, 1);
    }

    /**
     * @param valueAnim value to store
     */
    public void setLeftVolValue(final float valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(VOL_LEFT_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return right volume value
     */
    public float getRightVolValue() {
        // Mirrors getLeftVolValue for the right channel, also with default 1.
        return mPreferences.getFloat(VOL_RIGHT_VALUE, 1);
    }

    /**
     * @param valueAnim value to store
     */
    public void setRightVolValue(final float valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putFloat(VOL_RIGHT_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer band 0 value
     */
    public int getB0Value() {
        // Band 0 defaults to 300, unlike bands 1 to 4, which default to 0.
        return mPreferences.getInt(EQ_BAND0_VALUE, 300);
    }

    /**
     * @param valueAnim value to store
     */
    public void setB0Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_BAND0_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer band 1 value
     */
    public int getB1Value() {
        // Bands 1 to 4 default to 0; every band setter stores its int unchanged.
        return mPreferences.getInt(EQ_BAND1_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setB1Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_BAND1_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer band 2 value
     */
    public int getB2Value() {
        return mPreferences.getInt(EQ_BAND2_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setB2Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_BAND2_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer band 3 value
     */
    public int getB3Value() {
        return mPreferences.getInt(EQ_BAND3_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setB3Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_BAND3_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer band 4 value
     */
    public int getB4Value() {
        return mPreferences.getInt(EQ_BAND4_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setB4Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_BAND4_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer text 0 value
     */
    public int getT0Value() {
        // Text 0 defaults to 300, matching band 0; texts 1 to 4 default to 0.
        return mPreferences.getInt(EQ_TEXT0_VALUE, 300);
    }

    /**
     * @param valueAnim value to store
     */
    public void setT0Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_TEXT0_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer text 1 value
     */
    public int getT1Value() {
        return mPreferences.getInt(EQ_TEXT1_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setT1Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_TEXT1_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer text 2 value
     */
    public int getT2Value() {
        return mPreferences.getInt(EQ_TEXT2_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setT2Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_TEXT2_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer text 3 value
     */
    public int getT3Value() {
        return mPreferences.getInt(EQ_TEXT3_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setT3Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_TEXT3_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer text 4 value
     */
    public int getT4Value() {
        return mPreferences.getInt(EQ_TEXT4_VALUE, 0);
    }

    /**
     * @param valueAnim value to store
     */
    public void setT4Value(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(EQ_TEXT4_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return equalizer bar progress change value
     */
    public boolean getEqProgressChangeValue() {
        // Defaults to false when never written.
        return mPreferences.getBoolean(EQ_BAR_PROGRESS_VALUE, false);
    }

    /**
     * @param valueAnim value to store
     */
    public void setEqProgressChangeValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(EQ_BAR_PROGRESS_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return first run value of now playing
     */
    public boolean getNpFristRunValue() {
        // Defaults to true so the now-playing first-run path runs until settNpFristRunValue stores
        // false.
        return mPreferences.getBoolean(NP_FIRST_RUN, true);
    }

    /**
     * @param valueAnim value to store
     */
    public void settNpFristRunValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(NP_FIRST_RUN, valueAnim);
        editor.apply();
    }

    /**
     * @return first run value of the equalizer
     */
    public boolean getEqFirstRunValue() {
        // Defaults to true so the equalizer first-run path runs until setEqFirstRunValue stores
        // false.
        return mPreferences.getBoolean(EQ_FIRST_RUN_VALUE, true);
    }

    /**
     * @param valueAnim value to store
     */
    public void setEqFirstRunValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(EQ_FIRST_RUN_VALUE, valueAnim);
        editor.apply();
    }


    /**
     * Returns the stored equalizer mode index, 0 when nothing has been saved.
     */
    public int getEqModeIndex() {
        return mPreferences.getInt(EQ_MODE_VALUE, 0);
    }

    public void setEqModeIndex(final int valueAnim) {
        // Like setStartPageIndex, the write happens on an AsyncTask, so an immediate
        // getEqModeIndex may still return the old index.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(EQ_MODE_VALUE, valueAnim);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @return Now Playing index value
     */
    public int getNowPlayingIndex() {
        // Defaults to 5; setNowPlayingIndex writes this key asynchronously.
        return mPreferences.getInt(NOW_PLAYING_INDEX, 5);
    }

    /**
     * @param valueAnim value to store
     */
    public void setanimationSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(ANIM_SWITCH_VALUE, valueAnim);
        editor.apply();
    }


    /**
     * Returns the equalizer on/off switch, false by default.
     */
    public boolean getEqSwitchValue() {
        return mPreferences.getBoolean(EQUALIZER_SWITCH_VALUE, false);
    }

    /**
     * @param valueAnim value to store
     */
    public void setEqSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(EQUALIZER_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return animation switch value
     */
    public boolean getanimationSwitchValue() {
        // Animations are on (true) by default; setanimationSwitchValue writes the same key.
        return mPreferences.getBoolean(ANIM_SWITCH_VALUE, true);
    }

    /**
     * @param valueAnim status btn status value
     */
    public void setStatusSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(STATUS_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return status btn status value
     */
    public boolean getStatusSwitchValue() {
        // Defaults to true when never written.
        return mPreferences.getBoolean(STATUS_SWITCH_VALUE, true);
    }

    /**
     * @param valueAnim first run value
     */
    public void setFirstRunValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(FIRST_RUN_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return True if the rate dialog should be shown
     */
    public boolean showRate() {
        // Defaults to true, so the rate dialog is due until setshowRateValue stores false.
        return mPreferences.getBoolean(SHOW_RATE_DIALOG, true);
    }

    /**
     * @param valueAnim show rate dialog value
     */
    public void setshowRateValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(SHOW_RATE_DIALOG, valueAnim);
        editor.apply();
    }

    /**
     * @return first run value
     */
    public boolean getFirstRunValue() {
        // Defaults to true; setFirstRunValue writes this key.
        return mPreferences.getBoolean(FIRST_RUN_VALUE, true);
    }

    /**
     * @param valueAnim Navbar value
     */
    public void setNavSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(NAV_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return fullscreen value, enabled by default below Lollipop
     */
    public boolean getFullSwitchValue() {
        boolean fullValue;
        // The default depends on TimberUtils.isLollipop(): when it returns true an absent key
        // reads as false, otherwise it reads as true. A stored value wins in both cases.
        if (TimberUtils.isLollipop()) {
            fullValue = mPreferences.getBoolean(FULLSCREEN_SWITCH_VALUE, false);

        } else {
            fullValue = mPreferences.getBoolean(FULLSCREEN_SWITCH_VALUE, true);

        }
        return fullValue;
    }

    /**
     * @param valueAnim fullscreen value
     */
    public void setFullSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(FULLSCREEN_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return artist image in backgrund
     */
    public boolean getLoadArtistValue() {
        // Loading the artist image as background is on (true) by default.
        return mPreferences.getBoolean(LOAD_ARTIST_VALUE, true);
    }

    /**
     * @param valueAnim artist image in background
     */
    public void setLoadArtistValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(LOAD_ARTIST_VALUE, valueAnim);
        editor.apply();
    }


    /**
     * @return Navbar value
     */
    public boolean getNavSwitchValue() {
        // Defaults to false; setNavSwitchValue writes this key.
        return mPreferences.getBoolean(NAV_SWITCH_VALUE, false);
    }

    /**
     * @param valueAnim FOOTER value
     */
    public void setFooterSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(FOOTER_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return FOOTER value
     */
    public boolean getFooterSwitchValue() {
        // Defaults to false; setFooterSwitchValue writes this key.
        return mPreferences.getBoolean(FOOTER_SWITCH_VALUE, false);
    }

    /**
     * @param valueAnim shuffle value
     */
    public void setShuffleSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(SHUFFLE_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return shuffle value
     */
    public boolean getShuffleSwitchValue() {
        // Defaults to true; setShuffleSwitchValue writes this key.
        return mPreferences.getBoolean(SHUFFLE_SWITCH_VALUE, true);

    }

    /**
     * @param valueAnim auto pause value
     */
    public void setAutoPauseSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        // Stores under the headphone-pause key, so the value is also what pauseEnabledOnDetach
        // reports.
        editor.putBoolean(TOGGLE_HEADPHONE_PAUSE, valueAnim);
        editor.apply();
    }

    /**
     * @return auto pause value
     */
    public boolean getAutoPauseSwitchValue() {
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
    }

    /**
     * @param valueAnim auto now playing value
     */
    public void setAutoNpSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(AUTO_NP_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return willl ask later value
     */
    public boolean askLaterCalled() {
        // Defaults to false until setaskLaterCalledValue stores true.
        return mPreferences.getBoolean(RATE_ASK_LATER, false);
    }

    /**
     * @param valueAnim ask later value
     */
    public void setaskLaterCalledValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(RATE_ASK_LATER, valueAnim);
        editor.apply();
    }

    /**
     * @return auto now playing value
     */
    public boolean getAutoNpSwitchValue() {
        // Defaults to false; setAutoNpSwitchValue writes this key.
        return mPreferences.getBoolean(AUTO_NP_SWITCH_VALUE, false);
    }

    /**
     * @param valueAnim drawer blur value
     */
    public void setDrawerBlurSwitchValue(final boolean valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(DRAWER_SWITCH_VALUE, valueAnim);
        editor.apply();
    }

    /**
     * @return drawer blur value
     */
    public boolean getDrawerBlurSwitchValue() {
        // Defaults to false; loadPref reads this to choose between its blurred and plain branches.
        return mPreferences.getBoolean(DRAWER_SWITCH_VALUE, false);
    }

    /**
     * @param valueAnim start page dialog number
     */
    public void setStartPageDialogNumber(final int valueAnim) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(SP_DIALOG, valueAnim);
        editor.apply();
    }

    /**
     * @return start page dialog number
     */
    public int getStartPageDialogNumber() {
        // Defaults to 0 when no dialog number has been saved.
        return mPreferences.getInt(SP_DIALOG, 0);
    }


    /**
     * @param nowPlayingScreen New screen
     */
    public void setNowPlayingIndex(final int nowPlayingScreen) {
        // Queued on an AsyncTask like the other index setters, so getNowPlayingIndex can briefly
        // return the previous screen.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(NOW_PLAYING_INDEX, nowPlayingScreen);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @return current preset value
     */
    public int getCurrentPresetValue() {
        // Defaults to 0; kept separate from the selected-preset key, and each has its own getter
        // and setter.
        return mPreferences.getInt(CURRENT_PRESET_VALUE, 0);
    }

    /**
     * @param i current preset value
     */
    public void setCurrentPresetValue(final int i) {

        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(CURRENT_PRESET_VALUE, i);
        editor.apply();
    }

    /**
     * @param preference {@code true} if last opened page should be used as start page preference
     */
    public void setLastOpenedAsStartPagePreference(final boolean preference) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(START_PAGE_PREFERENCE_LASTOPENED, preference);
        editor.apply();
    }


    /**
     * @return True if last opened page should be used as start page preference
     */
    public boolean lastOpenedIsStartPagePreference() {
        // Defaults to true, so the last opened page is used as the start page until the flag is
        // stored as false.
        return mPreferences.getBoolean(START_PAGE_PREFERENCE_LASTOPENED, true);
    }

    /**
     * @param key   The name of the {@link SharedPreferences} key to store the
     *              preference
     * @param value The desired preference value
     */
    private void setSortOrder(final String key, final String value) {
        // Shared writer for every sort-order setter. Because it runs on an AsyncTask, a getter
        // called right after a set may still return the previous order string.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(key, value);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @return artist sort order
     */
    public final String getArtistSortOrder() {
        // Returns "artist_key" when no artist sort order has been stored.
        return mPreferences.getString(ARTIST_SORT_ORDER, "artist_key");
    }

    /**
     * @param sortOrder sort value
     */
    public void setArtistSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_SORT_ORDER, sortOrder);
    }

    /**
     * @return sort order of the songs of an artist
     */
    public final String getArtistSongSortOrder() {
        // Returns "title_key" when no order has been stored for an artist's songs.
        return mPreferences.getString(ARTIST_SONG_SORT_ORDER, "title_key");
    }

    /**
     * @param sortOrder sort value
     */
    public void setArtistSongSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_SONG_SORT_ORDER, sortOrder);
    }

    /**
     * @return sort order of the albums of an artist
     */
    public final String getArtistAlbumSortOrder() {
        // Returns "album_key" when no order has been stored for an artist's albums.
        return mPreferences.getString(ARTIST_ALBUM_SORT_ORDER, "album_key");
    }

    /**
     * Returns the stored genre sort order, falling back to "album_key" like the album getters.
     */
    public final String getGenreSortOrder() {
        return mPreferences.getString(GENRE_SORT_ORDER, "album_key");
    }

    /**
     * @param sortOrder sort value
     */
    public void setArtistAlbumSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_ALBUM_SORT_ORDER, sortOrder);
    }

    /**
     * Goes through getInstance and the private getString below, which hands back its second
     * argument, so this always returns the empty string without reading the store.
     */
    public static String getLastPath(Context context) {
        return PreferencesUtility.getInstance(context).getString("path", "");
    }

    /**
     * Returns its second argument as is; the first argument plays no part in the result and the
     * store is not consulted.
     */
    private String getString(String path, String s) {
        return s;
    }

    /**
     * @return album sort order
     */
    public final String getAlbumSortOrder() {
        // Returns "album_key" when no album sort order has been stored.
        return mPreferences.getString(ALBUM_SORT_ORDER, "album_key");
    }

    /**
     * @param sortOrder sort value
     */
    public void setAlbumSortOrder(final String sortOrder) {
        setSortOrder(ALBUM_SORT_ORDER, sortOrder);
    }

    /**
     * @param sortOrder sort value
     */
    public void setGenreSortOrder(final String sortOrder) {
        setSortOrder(GENRE_SORT_ORDER, sortOrder);
    }

    /**
     * @return sort order of the songs of an album
     */
    public final String getAlbumSongSortOrder() {
        // Falls back to the two-field string "track, title_key" when no album-song order has been
        // stored.
        return mPreferences.getString(ALBUM_SONG_SORT_ORDER, "track, title_key");
    }

    /**
     * @param sortOrder sort value
     */
    public void setAlbumSongSortOrder(final String sortOrder) {
        setSortOrder(ALBUM_SONG_SORT_ORDER, sortOrder);
    }

    /**
     * @return song sort order
     */
    public final String getSongSortOrder() {
        // Returns "title_key" when no song sort order has been stored.
        return mPreferences.getString(SONG_SORT_ORDER, "title_key");
    }

    /**
     * @param sortOrder sort value
     */
    public void setSongSortOrder(final String sortOrder) {
        setSortOrder(SONG_SORT_ORDER, sortOrder);
    }

    /**
     * @return {@code true} if Now Playing theme is changed ,
     * {@code false} if not changed
     */
    public final boolean didNowplayingThemeChanged() {
        // Defaults to false; both setNowPlayingThemeChange and setNowPlayingThemeChanged write
        // this key.
        return mPreferences.getBoolean(NOW_PLAYNG_THEME_VALUE, false);
    }

    /**
     * Writes the same key as setNowPlayingThemeChanged, so the two setters are interchangeable.
     */
    public void setNowPlayingThemeChange(final boolean value) {
        final SharedPreferences.Editor editor = mPreferences
                .edit();
        editor.putBoolean(NOW_PLAYNG_THEME_VALUE, value);
        editor.apply();
    }

    /**
     * @return {@code true} if the Xposed track selector is enabled, {@code false} otherwise.
     */
    public boolean getXPosedTrackselectorEnabled() {
        // Defaults to false when the toggle key is absent.
        return mPreferences.getBoolean(TOGGLE_XPOSED_TRACKSELECTOR, false);
    }

    /**
     * Returns the playlist view mode, 1 when never stored; setPlaylistView writes the same key.
     */
    public int getPlaylistView() {
        return mPreferences.getInt(TOGGLE_PLAYLIST_VIEW, 1);
    }

    public void setPlaylistView(int i) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TOGGLE_PLAYLIST_VIEW, i);
        editor.apply();

    }

    /**
     * Returns the song view mode, falling back to Constants.SONG_VIEW_LIST when never stored.
     */
    public int getSongsiew() {
        return mPreferences.getInt(TOGGLE_SONG_VIEW, Constants.SONG_VIEW_LIST);
    }

    public void setSongsView(int i) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TOGGLE_SONG_VIEW, i);
        editor.apply();

    }

    /**
     * Returns the album view mode, falling back to Constants.ALBUM_VIEW_LIST.
     */
    public int getAlbumView() {
        return mPreferences.getInt(TOGGLE_ALBUM_VIEW, Constants.ALBUM_VIEW_LIST);
    }

    public void setAlbumView(int i) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TOGGLE_ALBUM_VIEW, i);
        editor.apply();

    }

    /**
     * Returns the artist view mode, falling back to Constants.ARTIST_VIEW_LIST.
     */
    public int getArtistView() {
        return mPreferences.getInt(TOGGLE_ARTIST_VIEW, Constants.ARTIST_VIEW_LIST);
    }

    public void setArtistView(int i) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TOGGLE_ARTIST_VIEW, i);
        editor.apply();

    }

    /**
     * Defaults to true, so the auto playlists are shown until setToggleShowAutoPlaylist stores
     * false.
     */
    public boolean showAutoPlaylist() {
        return mPreferences.getBoolean(TOGGLE_SHOW_AUTO_PLAYLIST, true);
    }

    public void setToggleShowAutoPlaylist(boolean b) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(TOGGLE_SHOW_AUTO_PLAYLIST, b);
        editor.apply();

    }

    /**
     * Stores the cutoff as a long in a single chained edit; getLastAddedCutoff reads it back with
     * default 0.
     */
    public void setLastAddedCutoff(long proposedCutoff) {
        mPreferences.edit().putLong(LAST_ADDED_CUTOFF, proposedCutoff).apply();

    }

    /**
     * Writes the same key as setNowPlayingThemeChange.
     */
    public void setNowPlayingThemeChanged(boolean changed) {
        final SharedPreferences.Editor editor = mPreferences
                .edit();
        editor.putBoolean(NOW_PLAYNG_THEME_VALUE, changed);
        editor.apply();
    }


    /**
     * Reads the literal key "toggle_animations", which no constant in this class names and no
     * setter here writes; it defaults to false.
     */
    public boolean useTransitions() {
        return mPreferences.getBoolean("toggle_animations", false);
    }

    /**
     * Returns 0 when no cutoff has been stored.
     */
    public long getLastAddedCutoff() {
        return mPreferences.getLong(LAST_ADDED_CUTOFF, 0);

    }

    /**
     * The background index that drives all three loadPref methods; it defaults to 0.
     */
    public int getBgValue() {
        return mPreferences.getInt(TOGGLE_BG_VALUE, 0);

    }

    public void setBgValue(int i) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(TOGGLE_BG_VALUE, i);
        editor.apply();

    }

    /**
     * Picks a background for imageView from the drawer-blur switch and the stored background
     * index. An index outside the handled set leaves the view unchanged. Each else-if calls
     * getBgValue again, so every comparison reads the store afresh.
     */
    public void loadPref(final Activity context, final ImageView imageView, final float BLUR_RADIUS) {
        blur = getDrawerBlurSwitchValue();

        // With blur on, indexes 0 to 11, 37 and 99 all take the same path: blur the cached theme
        // bitmap, or an image decoded from a stored path. Index 15 loads bg_night unblurred.
        if (blur) {
            if (getBgValue() == 0) {
                // The cached bitmap in ChangeTheme.constan.photoMap is preferred because it avoids
                // decoding the file again.
                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    // Fallback when nothing is cached: decode the file at the stored IMGPATH_LABEL
                    // path. When the key is absent the path is "error"; BitmapFactory.decodeFile
                    // then returns null, and the blur step in doBlurrStuff leaves the view
                    // unchanged if it throws.
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 1) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 2) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 3) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 4) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 5) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 6) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 7) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 8) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 9) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 10) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);

                }
            } else if (getBgValue() == 11) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 37) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            } else if (getBgValue() == 99) {

                Bitmap bm = ChangeTheme.constan.photoMap;
                if (bm != null) {
                    doBlurrStuff(context, imageView, bm);
                } else {
                    String name = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                    Bitmap loadedImage = BitmapFactory.decodeFile(name);
                    doBlurrStuff(context, imageView, loadedImage);
                }
            } else if (getBgValue() == 15) {
                // Index 15 is the only blur-on case that skips blurring; Glide loads the bundled
                // bg_night drawable directly.
                Glide.with(context)
                        .load(R.drawable.bg_night)
                        .into(imageView);
            }
        } else {
            // With blur off, indexes 0 to 4 show the image at IMGPATH_LABEL_99, 5 to 9 show
            // bundled gradients, 37 shows bg_one, 99 shows IMGPATH_LABEL_CLEAR and 15 shows
            // bg_night. Indexes 10 and 11 leave the view unchanged.
            if (getBgValue() == 0) {
                imageView.setVisibility(View.VISIBLE);
                // The check only skips null or empty strings; when the key is absent the default
                // "error" passes it and is handed to Glide as the load source.
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL_99", "error");
                if (value != null && !value.isEmpty()) {
                    Glide.with(context)
                            .load(value)
                            .into(imageView);
                }

            } else if (getBgValue() == 1) {
                imageView.setVisibility(View.VISIBLE);
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL_99", "error");
                if (value != null && !value.isEmpty()) {
                    Glide.with(context)
                            .load(value)
                            .into(imageView);
                }

            } else if (getBgValue() == 2) {
                imageView.setVisibility(View.VISIBLE);
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL_99", "error");
                if (value != null && !value.isEmpty()) {
                    Glide.with(context)
                            .load(value)
                            .into(imageView);
                }

            } else if (getBgValue() == 3) {
                imageView.setVisibility(View.VISIBLE);
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL_99", "error");
                if (value != null && !value.isEmpty()) {
                    Glide.with(context)
                            .load(value)
                            .into(imageView);
                }

            } else if (getBgValue() == 4) {
                imageView.setVisibility(View.VISIBLE);
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL_99", "error");
                if (value != null && !value.isEmpty()) {
                    Glide.with(context)
                            .load(value)
                            .into(imageView);
                }

            } else if (getBgValue() == 5) {
                // Indexes 5 to 9 map to the bundled drawables gr_1, gr_2, gr_7, gr_8 and gr_9, in
                // that order.
                imageView.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(R.drawable.gr_1)
                        .into(imageView);
            } else if (getBgValue() == 6) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.gr_2)
                        .into(imageView);
            } else if (getBgValue() == 7) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.gr_7)
                        .into(imageView);
            } else if (getBgValue() == 8) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.gr_8)
                        .into(imageView);
            } else if (getBgValue() == 9) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.gr_9)
                        .into(imageView);
            } else if (getBgValue() == 37) {

                // Unlike indexes 0 to 9, this branch does not call setVisibility, so the view
                // keeps whatever visibility it already had.
                Glide.with(context)
                        .load(R.drawable.bg_one)
                        .into(imageView);

            } else if (getBgValue() == 99) {
                // Index 99 reads a different key, IMGPATH_LABEL_CLEAR, from the blur-on branch,
                // which reads IMGPATH_LABEL.
                String value = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL_CLEAR", "error");
                if (value != null && !value.isEmpty()) {
                    Glide.with(context)
                            .load(value)
                            .into(imageView);
                }
            } else if (getBgValue() == 15) {
                // Same bundled night background as in the blur-on branch.
                Glide.with(context)
                        .load(R.drawable.bg_night)
                        .into(imageView);
            }


        }
    }


    /**
     * Sets the background with no blurring: indexes 0 to 9 map to bundled drawables through
     * setImageResource; 37 and 99 show the cached theme bitmap or load IMGPATH_LABEL with Glide;
     * 15 loads bg_night. Any other index leaves the view as it was.
     */
    public void loadPrefOnlyClear(final Activity context, final ImageView imageView) {

        if (getBgValue() == 0) {
            imageView.setVisibility(View.VISIBLE);
            // Indexes 0 to 4 use bg_one, bg_two, bg_3, bg_four and bg_5; setImageResource applies
            // them synchronously on the calling thread.
            imageView.setImageResource(R.drawable.bg_one);
        } else if (getBgValue() == 1) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.bg_two);


        } else if (getBgValue() == 2) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.bg_3);

        } else if (getBgValue() == 3) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.bg_four);

        } else if (getBgValue() == 4) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.bg_5);

        } else if (getBgValue() == 5) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.gr_1);

        } else if (getBgValue() == 6) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.gr_2);

        } else if (getBgValue() == 7) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.gr_7);

        } else if (getBgValue() == 8) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.gr_8);

        } else if (getBgValue() == 9) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.gr_9);

        } else if (getBgValue() == 37) {
            // A cached bitmap is shown immediately with setImageBitmap. Otherwise Glide loads the
            // stored path, without the setVisibility call used on the cached path.
            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bm);


            } else {
                // An absent key yields "error", which is passed to Glide unchanged.
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Glide.with(context)
                        .load(bImg)
                        .into(imageView);

            }

        } else if (getBgValue() == 99) {
            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {

                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bm);


            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Glide.with(context)
                        .load(bImg)
                        .into(imageView);

            }


        } else if (getBgValue() == 15) {
            // Index 15 again loads the night drawable through Glide rather than setImageResource.
            Glide.with(context)
                    .load(R.drawable.bg_night)
                    .into(imageView);
        }

    }

    /**
     * Always takes the blur path for indexes 0 to 9, 37 and 99, whatever the drawer-blur switch
     * says, using the cached theme bitmap first and the decoded IMGPATH_LABEL file second. Index
     * 15 loads bg_night unblurred; any other index does nothing.
     */
    public void loadPrefOnlyBlur(final Activity context, final ImageView imageView, final float BLUR_RADIUS) {

        if (getBgValue() == 0) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 1) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 2) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 3) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 4) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 5) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 6) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 7) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 8) {


            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }

        } else if (getBgValue() == 9) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }
        } else if (getBgValue() == 37) {
            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                Bitmap theImage = BitmapFactory.decodeFile(bImg);
                doBlurrStuff(context, imageView, theImage);
            }
        } else if (getBgValue() == 99) {

            Bitmap bm = ChangeTheme.constan.photoMap;
            if (bm != null) {
                doBlurrStuff(context, imageView, bm);
            } else {
                // Only the index 99 fallback checks for the "error" default: when the key is
                // absent nothing is decoded or blurred and the view stays as it was.
                String bImg = PreferenceManager.getDefaultSharedPreferences(context).getString("IMGPATH_LABEL", "error");
                if (!bImg.contentEquals("error")) {
                    Bitmap theImage = BitmapFactory.decodeFile(bImg);
                    doBlurrStuff(context, imageView, theImage);
                }
            }
        } else if (getBgValue() == 15) {
            Glide.with(context)
                    .load(R.drawable.bg_night)
                    .into(imageView);
        }
    }


    /**
     * Blurs loadedImage on a background thread and puts the result into imageView on the UI
     * thread. All blurred branches of the loadPref methods end here.
     */
    private void doBlurrStuff(final Context context, final ImageView imageView, final Bitmap loadedImage) {


        // The bitmap travels as the AsyncTask parameter passed to execute below, so doInBackground
        // reads it as loadedImage[0].
        new AsyncTask<Bitmap, Void, Drawable>() {


            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Drawable doInBackground(final Bitmap... loadedImage) {

                Drawable drawable = null;
                try {
                    // Any exception from the blur helper, including one caused by a null bitmap,
                    // is caught and logged, leaving drawable null.
                    drawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], context, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return drawable;
            }

            @Override
            protected void onPostExecute(final Drawable result) {


                // A null result means the blur failed, so the view keeps its current image.
                if (result != null) {

                    // Cross-fade from the current image to the blurred one
                    if (imageView.getDrawable() != null) {
                        // When the view already shows something, a two-layer TransitionDrawable
                        // fades from the old drawable to the blurred one instead of swapping
                        // abruptly.
                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{imageView.getDrawable(), result});

                        imageView.setImageDrawable(td);
                        // Starts the 200 ms cross-fade; without this call the TransitionDrawable
                        // keeps showing only its first layer, the old image.
                        td.startTransition(200);
                    } else {
                        imageView.setImageDrawable(result);
                    }
                }
            }
        }.execute(loadedImage);
    }
}
