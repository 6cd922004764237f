/*
 * Small shared helpers: Android version checks, the media store address of an album's art, a text
 * colour for a given background, plural labels and track time strings, and intents for the system
 * equalizer or the app's own. createEffectsIntent only builds the intent and leaves starting it to
 * the caller, while createEffectsIntentStylo starts its activity directly.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.equalizer.AudioEqualizerActivity;

public class TimberUtils {

    public enum IdType {
        NA, Artist, Album, Playlist
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // Appends the album id to the media store's album art path, giving one content URI per
        // album.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** White text on dark colours, black on light ones. */
    public static int getBlackWhiteColor(int color) {
        // Weights red, green and blue by how bright each one looks. For example, pure blue gives 1
        // - 0.114 = 0.886, which is at least 0.5, so the text is white.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5 ? Color.WHITE : Color.BLACK;
    }

    public static String makeLabel(Context context, int pluralInt, int number) {
        // number both picks the plural form and fills the placeholder in its text.
        return context.getResources().getQuantityString(pluralInt, number, number);
    }

    /** "m:ss", or "h:mm:ss" from one hour on. */
    public static String makeShortTimeString(Context context, long secs) {
        // For example, 3725 secs gives 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 125 secs
        // give "2:05".
        long hours = secs / 3600;
        long mins = secs % 3600 / 60;
        secs = secs % 60;
        return hours == 0 ? String.format("%d:%02d", mins, secs) : String.format("%d:%02d:%02d", hours, mins, secs);
    }

    /** The system equalizer for the player's audio session. */
    public static Intent createEffectsIntent() {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Passing the player's audio session id makes the panel apply its effects to that session.
        effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
        return effects;
    }

    /** Opens the app's own equalizer. */
    public static void createEffectsIntentStylo(Activity context) {
        context.startActivity(new Intent(context, AudioEqualizerActivity.class));
    }
}
