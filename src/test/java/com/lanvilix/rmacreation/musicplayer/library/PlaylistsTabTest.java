/*
 * Tests the playlists tab and the playlist detail screen over the three sample songs. Songs reach
 * a playlist through a song row's popup and the playlist chooser dialog, where pick() clicks one
 * list entry. A new playlist is named by typing into the first EditText found in the create
 * dialog. Playlist contents are checked by id through PlaylistSongLoader, and the tab and detail
 * lists through their row texts. The second test checks that auto playlists refuse removal and
 * that turning off the auto-playlist setting hides them.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.PlaylistDetailActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistSongLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;

/** Playlists tab, AddPlaylistDialog, PlaylistDetailActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class PlaylistsTabTest extends LibraryTestBase {

    private static void pick(int item) {
        // The latest dialog must be an AlertDialog showing a list; the entry is clicked with its
        // position as the id.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        Launcher.idle(300);
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void createAPlaylistAddSongsOpenItAndRemoveOne() {
        MainActivity a = start();
        RecyclerView songs = list(page(a, 1).getView());
        long[] ids = ids(SongLoader.getAllSongs(app));
        // Row 1's song goes through the chooser, whose entry 0 leads to the create dialog.
        popup(row(songs, 1), R.id.popup_song_addto_playlist);
        pick(0);
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(create.getWindow().getDecorView()).setText("Road Trip");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        popup(row(songs, 2), R.id.popup_song_addto_playlist);
        // The chooser's entry 2 puts row 2's song into the same playlist, as the assertion below
        // checks.
        pick(2);
        // The second playlist the loader returns is taken as Road Trip's id.
        long id = PlaylistLoader.getPlaylists(app, false).get(1).id;
        // Songs are stored in the order they were added, ids[1] then ids[2].
        assertArrayEquals(new long[]{ids[1], ids[2]}, ids(PlaylistSongLoader.getSongsInPlaylist(app, id)));

        RecyclerView playlists = list(page(a, 4).getView());
        // The four auto playlists come first, so Road Trip is at index 4.
        assertEquals(Arrays.asList("Last added", "Recently played", "Top tracks", "Favourites", "Road Trip"),
                texts(playlists, R.id.playlist_name));
        tap(playlists, 4);
        PlaylistDetailActivity p = next(a, PlaylistDetailActivity.class);
        RecyclerView rows = list(p.getWindow().getDecorView());
        assertEquals(Arrays.asList("Night Drive", "River Song"), texts(rows, R.id.song_title));
        // Removing row 0, Night Drive, and confirming leaves only ids[2].
        popup(row(rows, 0), R.id.remove_from_playlist);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(500);
        assertArrayEquals(new long[]{ids[2]}, ids(PlaylistSongLoader.getSongsInPlaylist(app, id)));
        assertEquals(Arrays.asList("River Song"), texts(rows, R.id.song_title));
        popup(row(rows, 0), R.id.remove_from_playlist); // the moved row removes its own song
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(500);
        assertEquals(0, PlaylistSongLoader.getSongsInPlaylist(app, id).size());
    }

    @Test
    public void autoPlaylistsFollowTheSettingAndKeepTheirSongs() {
        MainActivity a = start();
        // Position 0 is Last added, which lists all three sample songs.
        tap(list(page(a, 4).getView()), 0);
        PlaylistDetailActivity last = next(a, PlaylistDetailActivity.class);
        RecyclerView rows = list(last.getWindow().getDecorView());
        assertEquals(3, rows.getAdapter().getItemCount());
        popup(row(rows, 0), R.id.remove_from_playlist);
        // Removal from an auto playlist shows a toast and leaves the rows unchanged.
        assertEquals("can't remove songs from auto playlists", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows.getAdapter().getItemCount());

        // The setting is read when the tab loads, so a new activity is started to see its effect.
        prefs.setToggleShowAutoPlaylist(false);
        RecyclerView tab = list(page(start(), 4).getView());
        assertEquals(Arrays.asList("Favourites"), texts(tab, R.id.playlist_name));
        // the open tab hears of a new playlist
        MusicPlayer.createPlaylist(app, "Later");
        Launcher.idle(500);
        assertEquals(Arrays.asList("Favourites", "Later"), texts(tab, R.id.playlist_name));
    }
}
