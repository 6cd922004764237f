/*
 * Tests the Now Playing screen: each of its six styles, the style picker, the queue panel, the
 * like button, swipe gestures, the seek bar and the equalizer button. device() registers three
 * tagged songs and fills the static songs and ids in loader order. It runs before every test, and
 * PlayingQueueTest reuses it together with prefs(), await() and ids. PreferencesUtility is a
 * singleton that outlives a test, so tearDown writes the style and equalizer mode back to their
 * defaults and waits for the writes. open() stores a style, waits for it, builds the activity and
 * optionally starts the queue.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.content.Intent;
import android.graphics.Rect;
import android.media.audiofx.AudioEffect;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.NowPlayingActivity;
import com.lanvilix.rmacreation.musicplayer.activities.NowPlayingTheme;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistSongLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.equalizer.AudioEqualizerActivity;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class NowPlayingTest {
    /**
     * Songs in loader order; ids holds their ids at the same indices, so a queue position also
     * indexes songs.
     */
    static ArrayList<Song> songs;
    static long[] ids;

    /** Three tagged songs in the media store; the queue is all of them. */
    static void device() throws Exception {
        File dir = TestSupport.oneSongFolder();
        // Two tagged files are added to the folder before it is registered with the device.
        Launcher.makeMp3(dir, "b.mp3", "River Song", "Aria Band", "First Album", "Pop", 2, 100);
        Launcher.makeMp3(dir, "c.mp3", "Night Drive", "Blue Motors", "Roads", "Rock", 1, 100);
        Launcher.setUpDevice(dir);
        songs = SongLoader.getAllSongs(RuntimeEnvironment.getApplication());
        ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = songs.get(i).id;
    }

    /** The preference setters write from an AsyncTask: wait for the write to land. */
    static void await(BooleanSupplier done) throws Exception {
        // Fails with "timed out" when waitFor gives up without the condition holding.
        assertTrue("timed out", TestSupport.waitFor(100, done));
    }

    static PreferencesUtility prefs() {
        return PreferencesUtility.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        device();
    }

    @After
    public void tearDown() throws Exception {
        // the preferences object outlives the test: back to the defaults
        prefs().setNowPlayingIndex(5);
        prefs().setEqModeIndex(0);
        await(() -> prefs().getNowPlayingIndex() == 5 && prefs().getEqModeIndex() == 0);
    }

    /** Opens Now Playing in the style; plays the queue from position when position >= 0. */
    private ActivityController<NowPlayingActivity> open(final int style, int position) throws Exception {
        prefs().setNowPlayingIndex(style);
        // The activity reads the style when it is built, so the write must land first.
        await(() -> prefs().getNowPlayingIndex() == style);
        ActivityController<NowPlayingActivity> c = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        Launcher.idle(300);
        // A negative position leaves whatever queue and position earlier calls set.
        if (position >= 0) {
            MusicPlayer.playAll(c.get(), ids, position, -1, TimberUtils.IdType.NA, false);
            Launcher.idle(300);
        }
        return c;
    }

    private static String text(NowPlayingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachStyleShowsThePlayingSongFollowsItAndPlaysOrPauses() throws Exception {
        // Style index s shows fragment Timber(s+1). Only style 0 starts the queue (from position
        // 1); later styles continue the same queue where the previous one left it.
        for (int style = 0; style < 6; style++) {
            ActivityController<NowPlayingActivity> c = open(style, style == 0 ? 1 : -1);
            NowPlayingActivity a = c.get();
            assertEquals("Timber" + (style + 1), a.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
            int pos = MusicPlayer.getQueuePosition();
            assertEquals("style " + style, songs.get(pos).title, text(a, R.id.song_title));
            assertEquals(3, ((RecyclerView) a.findViewById(R.id.queue_recyclerview)).getAdapter().getItemCount());
            boolean playing = MusicPlayer.isPlaying();
            a.findViewById(R.id.playpausefloating).performClick();
            Launcher.idle(100);
            // Play/pause must flip the playing state, whichever way it started.
            assertNotEquals("style " + style, playing, MusicPlayer.isPlaying());
            a.findViewById(R.id.next).performClick();
            Launcher.idle(300);
            // Next wraps, e.g. from position 2 to (2+1) % 3 = 0.
            assertEquals("style " + style, songs.get((pos + 1) % 3).title, text(a, R.id.song_title));
            // Each style's activity is torn down before the next one opens.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void pickingAStyleInNowPlayingThemeChangesNowPlaying() throws Exception {
        // Style index 5 is Timber6, so the picker must start with its radio checked.
        NowPlayingActivity before = open(5, -1).get();
        assertTrue(before.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Timber6);
        NowPlayingTheme theme = Robolectric.buildActivity(NowPlayingTheme.class).setup().get();
        Launcher.idle(1100);
        assertTrue(((RadioButton) theme.findViewById(R.id.rb_timber_6)).isChecked());
        assertTrue(theme.findViewById(R.id.np_timber_2).getGlobalVisibleRect(new Rect())); // the ad banner takes no room
        // Clicking the second style's card checks its radio, unchecks the old one and stores index
        // 1.
        theme.findViewById(R.id.np_timber_2).performClick();
        assertTrue(((RadioButton) theme.findViewById(R.id.rb_timber_2)).isChecked());
        assertFalse(((RadioButton) theme.findViewById(R.id.rb_timber_6)).isChecked());
        await(() -> prefs().getNowPlayingIndex() == 1);
        // A fresh activity reads the stored index and shows Timber2.
        NowPlayingActivity after = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        assertTrue(after.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Timber2);
    }

    @Test
    public void queuePanelAddsOnlyTheChosenSongsToAPlaylist() throws Exception {
        NowPlayingActivity a = open(5, 0).get();
        ((RecyclerView) a.findViewById(R.id.queue_recyclerview)).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((ActionMode) ReflectionHelpers.getField(a.getDelegate(), "mActionMode")).getMenu().performIdentifierAction(R.id.context_add_to_playlist, 0);
        Launcher.idle(300);
        assertArrayEquals(new long[]{ids[1]}, TestSupport.playlistDialogIds(a));
    }

    /**
     * Sends down, move and up events 20 ms apart at y = 50, from fromX through the midpoint to
     * toX, then idles so the resulting skip lands; 300 to 20 is a leftward swipe.
     */
    private static void swipe(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
        Launcher.idle(300);
    }

    @Test
    public void likeSwipeAndSeekBarOnNowPlaying() throws Exception {
        NowPlayingActivity a = open(5, 0).get();
        android.content.Context ctx = a;
        // like adds the song to Favourites, again removes it
        a.findViewById(R.id.ivLike).performClick();
        Launcher.idle(100);
        // Favourites is read back through its playlist id; the like added the current song,
        // ids[0].
        ArrayList<Song> fav = PlaylistSongLoader.getSongsInPlaylist(ctx, MusicPlayer.getFavouritesPlaylistId(ctx));
        assertEquals(1, fav.size());
        assertEquals(ids[0], fav.get(0).id);
        // The like background shows only while the song is liked.
        assertEquals(View.VISIBLE, a.findViewById(R.id.vBgLike).getVisibility());
        a.findViewById(R.id.ivLike).performClick();
        Launcher.idle(100);
        assertTrue(PlaylistSongLoader.getSongsInPlaylist(ctx, MusicPlayer.getFavouritesPlaylistId(ctx)).isEmpty());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.vBgLike).getVisibility());
        // swipe left skips forward, right goes back
        View art = a.findViewById(R.id.album_art_moving);
        swipe(art, 300, 20);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(songs.get(1).title, text(a, R.id.song_title));
        swipe(art, 20, 300);
        assertEquals(0, MusicPlayer.getQueuePosition());
        // the seek bar seeks; elapsed and total time show
        SeekBar bar = (SeekBar) a.findViewById(R.id.song_progress);
        // Progress is in milliseconds: max 30000 matches the shown duration 0:30.
        assertEquals(30000, bar.getMax());
        assertEquals("0:30", text(a, R.id.song_duration));
        // Calls the listener directly with fromUser true, as a user drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12000, true);
        Launcher.idle(300);
        assertEquals("0:12", text(a, R.id.song_elapsed_time));
        // At least 12000 because playback continues after the seek.
        assertTrue(bar.getProgress() >= 12000);
        // Paused, the elapsed text must update at once, without idling.
        MusicPlayer.playOrPause(); // paused, the elapsed time follows a seek too
        Launcher.idle(100);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 22000, true);
        assertEquals("0:22", text(a, R.id.song_elapsed_time));
        // past 3 s the previous button restarts the song (the swipe right above went back)
        a.findViewById(R.id.previous).performClick();
        Launcher.idle(100);
        assertEquals(0, MusicPlayer.getQueuePosition());
        // Playback was at 22 s, past 3 s, so previous restarts the song: queue position stays 0
        // and the play position falls under 3000 ms.
        assertTrue(MusicPlayer.position() < 3000);
    }

    @Test
    public void equalizerButtonOpensStyloOrSystemEqualizerPerSetting() throws Exception {
        NowPlayingActivity a = open(5, 0).get();
        // Mode 0 opens the app's own equalizer activity.
        a.findViewById(R.id.equalizer).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioEqualizerActivity.class.getName(), next.getComponent().getClassName());
        prefs().setEqModeIndex(1);
        await(() -> prefs().getEqModeIndex() == 1);
        a.findViewById(R.id.equalizer).performClick();
        // Mode 1 sends the platform action for the system audio effect panel instead.
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, shadowOf(a).getNextStartedActivity().getAction());
    }
}
