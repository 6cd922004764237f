/*
 * Tests the playing queue list in SongListActivity: tapping jumps, dragging reorders, popups
 * remove or play next, and multi-select actions act on the chosen rows. setUp reuses
 * NowPlayingTest.device(), and the tests compare against its static ids. open() stores the
 * drag-and-drop preference, builds the activity, plays all three songs from the first and keeps
 * the RecyclerView in list. row, select and popupPlay all read that field, so open must run first.
 * tearDown restores the preference because the preferences singleton outlives the test.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.PopupMenu;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.adapters.PlayingQueueAdapter;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static com.lanvilix.rmacreation.musicplayer.nowplaying.NowPlayingTest.ids;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class PlayingQueueTest {
    /**
     * Set by open; the row helpers read it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        NowPlayingTest.device();
    }

    @After
    public void tearDown() {
        NowPlayingTest.prefs().setDragNDropValue(true);
    }

    /** Opens the side menu's "Playing Queue List" with the three songs playing from the first. */
    private PlayingQueueAdapter open(boolean drag) {
        // Read when the activity builds its list: with it off no item decoration is attached, as
        // noDragWhenDragAndDropIsOff checks.
        NowPlayingTest.prefs().setDragNDropValue(drag);
        SongListActivity a = Robolectric.buildActivity(SongListActivity.class).setup().get();
        Launcher.idle(300);
        MusicPlayer.playAll(a, ids, 0, -1, TimberUtils.IdType.NA, false);
        Launcher.idle(300);
        list = (RecyclerView) a.findViewById(R.id.queue_list);
        return (PlayingQueueAdapter) list.getAdapter();
    }

    private RecyclerView.ViewHolder row(int i) {
        return list.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void queueListJumpsRemovesAndReorders() {
        PlayingQueueAdapter adapter = open(true);
        assertEquals(3, adapter.getItemCount());
        // tap jumps
        row(2).itemView.performClick();
        Launcher.idle(300);
        assertEquals(2, MusicPlayer.getQueuePosition());
        // a drag (its long press also selects) moves the row in the player's queue too, and leaves no selection
        row(0).itemView.performLongClick();
        // The ItemTouchHelper is the list's first item decoration; its callback is fetched by
        // reflection so the move can be driven directly instead of by touch events.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        drag.onMove(list, row(0), row(1));
        drag.clearView(list, row(1));
        Launcher.idle(300);
        assertFalse(row(0).itemView.isActivated() || row(1).itemView.isActivated());
        // Queue [0,1,2] playing position 2; moving row 0 to row 1 gives [1,0,2], and the playing
        // song ids[2] stays at position 2.
        assertArrayEquals(new long[]{ids[1], ids[0], ids[2]}, MusicPlayer.getQueue());
        assertEquals(ids[0], adapter.getSongAt(1).id);
        assertEquals(2, MusicPlayer.getQueuePosition());
        // popup "remove" (on the moved row) asks, then takes that song out of the queue and the list
        row(1).itemView.findViewById(R.id.popup_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the popup's listener directly with the menu item found by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.remove_from_list));
        Launcher.idle(100);
        View ask = ShadowDialog.getLatestDialog().findViewById(R.id.bt_left);
        // The dialog root is 280 dp wide, converted to pixels by density, within 1 px.
        assertEquals(280 * ask.getResources().getDisplayMetrics().density, ((View) ask.getParent().getParent()).getWidth(), 1); // the layout's width
        ask.performClick();
        Launcher.idle(300);
        assertArrayEquals(new long[]{ids[1], ids[2]}, MusicPlayer.getQueue());
        assertEquals(2, adapter.getItemCount());
        // Removing ids[0] from [1,0,2] gives [1,2]; the playing ids[2] moves to position 1.
        assertEquals(1, MusicPlayer.getQueuePosition());
        // "play next" from the popup: the list follows the queue
        row(0).itemView.findViewById(R.id.popup_menu).performClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_song_play_next));
        Launcher.idle(300);
        // The adapter's ids must match the queue exactly after the insert.
        assertArrayEquals(MusicPlayer.getQueue(), adapter.getSongIds());
        // after a multi-select "Remove from queue" or "Delete", a popup acts on its own row's song
        long[] queue = MusicPlayer.getQueue();
        select(adapter, R.id.context_rem_queue);
        // Row 0 was taken out of the queue, so row 1 now holds the song that was third in the
        // snapshot.
        popupPlay(1);
        assertEquals(queue[2], MusicPlayer.getCurrentAudioId());
        // Refills the queue with all three songs so the delete below acts on a full list.
        MusicPlayer.playAll(list.getContext(), ids, 2, -1, TimberUtils.IdType.NA, false);
        Launcher.idle(300);
        select(adapter, R.id.context_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(500);
        // Deleting row 0 (ids[0]) leaves ids[1] and ids[2] in the list.
        assertArrayEquals(new long[]{ids[1], ids[2]}, adapter.getSongIds());
        popupPlay(0);
        assertEquals(ids[1], MusicPlayer.getCurrentAudioId());
        // "Add to playlist" gets the chosen song's id only
        select(adapter, R.id.context_add_to_playlist);
        assertArrayEquals(new long[]{ids[1]}, TestSupport.playlistDialogIds((AppCompatActivity) list.getContext()));
    }

    /** Selects the first row by a long press and runs a multi-select action on it. */
    private void select(PlayingQueueAdapter adapter, int action) {
        // The long press starts selection; here the action mode is held by the adapter itself,
        // read by reflection.
        row(0).itemView.performLongClick();
        ((ActionMode) ReflectionHelpers.getField(adapter, "mActionMode")).getMenu().performIdentifierAction(action, 0);
        Launcher.idle(300);
    }

    /**
     * Runs the popup's play item on row i and idles so the track change lands.
     */
    private void popupPlay(int i) {
        row(i).itemView.findViewById(R.id.popup_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_song_play));
        Launcher.idle(300);
    }

    @Test
    public void noDragWhenDragAndDropIsOff() {
        open(false);
        // With drag-and-drop off there is no ItemTouchHelper decoration.
        assertEquals(0, list.getItemDecorationCount());
    }
}
