/*
 * Tests the library start page, its background image and the Songs tab through LibraryTestBase
 * helpers (start, page, list, texts, tap, row, popup, prefs). Preference setters write
 * asynchronously, so each test waits for its write to land before calling start(), letting the new
 * activity read the value. Checks cover the tap and popup effects on MusicPlayer's queue,
 * grid/list switching, sort order, shuffle, and multi-select actions reached through the AppCompat
 * action mode.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.NowPlayingActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Library start page and background; the Songs tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class SongsTabTest extends LibraryTestBase {

    @Test
    public void libraryOpensAtTheChosenOrLastOpenedPage() throws Exception {
        // Fixed start page mode: the library must open at index 2, whatever page was last shown.
        prefs.setLastOpenedAsStartPagePreference(false);
        prefs.setStartPageIndex(2);
        waitFor(() -> prefs.getStartPageIndex() == 2);
        // Points the background preference at a real PNG so main_bg ends up with a drawable.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("IMGPATH_LABEL_99", new File("src/main/res/drawable/bg_one.png").getAbsolutePath()).apply();
        MainActivity a = start();
        assertEquals(2, pager(a).getCurrentItem());
        assertNotNull(((ImageView) shown(a).getView().findViewById(R.id.main_bg)).getDrawable());
        page(a, 4);
        // Gives any start-page write time to land, so the assertion proves page 4 was not
        // recorded.
        Thread.sleep(200);
        assertEquals(2, prefs.getStartPageIndex());

        // In last-opened mode, moving to page 5 is stored and a new activity opens there.
        prefs.setLastOpenedAsStartPagePreference(true);
        page(a, 5);
        waitFor(() -> prefs.getStartPageIndex() == 5);
        assertEquals(5, pager(start()).getCurrentItem());
    }

    @Test
    public void tapPlaysAllFromThereAndPopupQueuesAndTheViewSwitches() {
        // With the auto switch on, a tap also starts NowPlayingActivity.
        prefs.setAutoNpSwitchValue(true);
        MainActivity a = start();
        RecyclerView rv = list(page(a, 1).getView());
        assertEquals(Arrays.asList("Morning Light", "Night Drive", "River Song"), texts(rv, R.id.song_title));
        long[] ids = ids(SongLoader.getAllSongs(app));
        // A tap queues the whole list in order and starts at the tapped row: queue ids[0..2],
        // current position 1.
        tap(rv, 1);
        assertArrayEquals(ids, MusicPlayer.getQueue());
        assertEquals("Night Drive", MusicPlayer.getTrackName());
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        popup(row(rv, 0), R.id.popup_song_addto_queue);
        popup(row(rv, 2), R.id.popup_song_play_next);
        // Add to queue appends ids[0] → [0,1,2,0]; play next inserts ids[2] after the current
        // position 1 → [0,1,2,2,0].
        assertArrayEquals(new long[]{ids[0], ids[1], ids[2], ids[2], ids[0]}, MusicPlayer.getQueue());

        shadowOf(a).clickMenuItem(R.id.menu_song_grid_three);
        Launcher.idle(500);
        // The three-column grid uses span 3 and a row layout that has album art; list mode drops
        // both.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertNotNull(row(rv, 0).findViewById(R.id.albumArt));
        shadowOf(a).clickMenuItem(R.id.menu_song_list);
        Launcher.idle(500);
        assertFalse(rv.getLayoutManager() instanceof GridLayoutManager);
        assertNull(row(rv, 0).findViewById(R.id.albumArt));
    }

    @Test
    public void sortOrderAndShuffleAllFollowTheSettings() throws Exception {
        // DESC on the default order reverses the listing.
        prefs.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
        waitFor(() -> prefs.getSongSortOrder().endsWith("DESC"));
        MainActivity a = start();
        assertEquals(Arrays.asList("River Song", "Night Drive", "Morning Light"), texts(list(page(a, 1).getView()), R.id.song_title));
        MenuItem shuffle = ((Toolbar) shown(a).getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_shuffle);
        assertTrue(shuffle.isVisible());
        shadowOf(a).clickMenuItem(R.id.action_shuffle);
        Launcher.idle(500);
        assertEquals(3, MusicPlayer.getQueueSize());
        assertTrue(MusicPlayer.isPlaying());
        // Shuffle starts at a random position; it is retried up to 30 times so a random start at 0
        // does not fail the check.
        for (int i = 0; i < 30 && MusicPlayer.getQueuePosition() == 0; i++) shadowOf(a).clickMenuItem(R.id.action_shuffle);
        assertNotEquals(0, MusicPlayer.getQueuePosition()); // starts at a random song
        tap(list(page(a, 1).getView()), 0); // a tap afterwards plays in order
        // After a plain tap at row 0, next walks 1, 2, 0, 1, 2, 0 (i % 3): in order and wrapping,
        // with no shuffle left over.
        for (int i = 1; i <= 6; i++) {
            MusicPlayer.next();
            assertEquals(i % 3, MusicPlayer.getQueuePosition());
        }

        prefs.setShuffleSwitchValue(false);
        MainActivity b = start();
        // With the shuffle switch off, a fresh activity hides the shuffle action.
        assertFalse(((Toolbar) shown(b).getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_shuffle).isVisible());
    }

    @Test
    public void multiSelectQueuesAndDeletesTheChosenSongs() {
        MainActivity a = start();
        RecyclerView rv = list(page(a, 1).getView());
        long[] ids = ids(SongLoader.getAllSongs(app));
        // A long press starts selection; the tap on row 2 then adds to the selection instead of
        // playing, so the queue stays empty.
        row(rv, 0).performLongClick();
        tap(rv, 2);
        assertEquals(0, MusicPlayer.getQueueSize());
        // The action mode lives in the AppCompat delegate's private field, read by reflection.
        ActionMode mode = ReflectionHelpers.getField(a.getDelegate(), "mActionMode");
        mode.getMenu().performIdentifierAction(R.id.context_add_to_queue, 0);
        Launcher.idle(500);
        // Only the selected songs are queued, in row order.
        assertArrayEquals(new long[]{ids[0], ids[2]}, MusicPlayer.getQueue());
        row(rv, 0).performLongClick(); // add to playlist gets the chosen songs only
        tap(rv, 2);
        ((ActionMode) ReflectionHelpers.getField(a.getDelegate(), "mActionMode")).getMenu().performIdentifierAction(R.id.context_add_to_playlist, 0);
        Launcher.idle(500);
        assertArrayEquals(new long[]{ids[0], ids[2]}, TestSupport.playlistDialogIds(a));

        // deleted songs leave the queue, and the row left acts on its own song
        row(rv, 0).performLongClick();
        tap(rv, 1);
        ((ActionMode) ReflectionHelpers.getField(a.getDelegate(), "mActionMode")).getMenu().performIdentifierAction(R.id.context_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(1000);
        // Rows 0 and 1 (ids[0], ids[1]) are deleted, so the queue [ids[0], ids[2]] keeps only
        // ids[2].
        assertArrayEquals(new long[]{ids[2]}, MusicPlayer.getQueue());
        popup(row(rv, 0), R.id.popup_song_addto_queue);
        // The one row left now shows ids[2], and its popup must act on that id rather than the id
        // formerly at row 0.
        assertArrayEquals(new long[]{ids[2], ids[2]}, MusicPlayer.getQueue());
    }
}
