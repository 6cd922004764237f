/*
 * Robolectric tests that start the main activity over the shared sample songs and open detail
 * screens from the library tabs: 2 for albums, 3 for artists, 0 for genres. Album and artist
 * details replace the fragment in the main activity's container. A genre opens
 * GenreDetailActivity, which is built from the intent the tap started. Each test reads row texts,
 * then acts through menus, popups and confirmation dialogs, and finally checks the media store,
 * the files, the queue or the started intents.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.content.Intent;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.TestSupport;
import com.lanvilix.rmacreation.musicplayer.activities.GenreDetailActivity;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.adapters.AlbumSongsAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.fragments.AlbumDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.ArtistDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.MainFragment;
import com.lanvilix.rmacreation.musicplayer.models.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;
import stubs.media.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Albums, artists and genres: each tab's tap opens its detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class DetailScreensTest extends LibraryTestBase {

    /**
     * Copies before sorting, so the caller's list is untouched and lists in no fixed order can
     * still be compared.
     */
    private static List<String> sorted(List<String> l) {
        List<String> s = new ArrayList<>(l);
        Collections.sort(s);
        return s;
    }

    @Test
    public void albumOpensWithItsSongsSortsAndIsDeleted() throws Exception {
        // Adds a third song to First Album before the activity starts, so the album opens with
        // three songs.
        MediaStoreProvider.scanFile(app, Launcher.makeMp3(dir, "zenith.mp3", "Zenith", "Aria Band", "First Album", "Pop", 3, 100));
        MainActivity a = start();
        RecyclerView albums = list(page(a, 2).getView());
        // Switches the album tab to a two-column grid; the span count is checked after the idle.
        shadowOf(a).clickMenuItem(R.id.menu_album_grid_two);
        Launcher.idle(500);
        assertEquals(2, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        // Albums are listed by title, First Album before Roads.
        assertEquals(Arrays.asList("First Album", "Roads"), texts(albums, R.id.album_title));
        tap(albums, 0);
        assertTrue(shown(a) instanceof AlbumDetailFragment);
        RecyclerView songs = list(shown(a).getView());
        assertEquals(Arrays.asList("Morning Light", "River Song", "Zenith"), texts(songs, R.id.song_title));
        assertEquals("First Album", ((TextView) shown(a).getView().findViewById(R.id.album_title)).getText().toString());

        // The Z-to-A sort reloads the list, so waitFor polls until Zenith leads.
        shadowOf(a).clickMenuItem(R.id.menu_sort_by_za);
        waitFor(() -> texts(songs, R.id.song_title).get(0).equals("Zenith"));
        assertEquals(Arrays.asList("Zenith", "River Song", "Morning Light"), texts(songs, R.id.song_title));
        // The long press starts multi-select with row 0 and the tap adds row 2, so the playlist
        // dialog receives sid[0] and sid[2] but not the middle song.
        row(songs, 0).performLongClick(); // add to playlist gets the chosen songs only
        tap(songs, 2);
        ((ActionMode) ReflectionHelpers.getField(a.getDelegate(), "mActionMode")).getMenu().performIdentifierAction(R.id.context_add_to_playlist, 0);
        Launcher.idle(500);
        // Song ids in the current Z-to-A row order.
        long[] sid = ((AlbumSongsAdapter) songs.getAdapter()).getSongIds();
        assertArrayEquals(new long[]{sid[0], sid[2]}, TestSupport.playlistDialogIds(a));
        // Once Zenith is deleted, River Song moves up to row 0.
        row(songs, 0).performLongClick(); // multi-select delete of Zenith; River Song's popup then acts on itself
        ((ActionMode) ReflectionHelpers.getField(a.getDelegate(), "mActionMode")).getMenu().performIdentifierAction(R.id.context_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(1000);
        popup(row(songs, 0), R.id.popup_song_addto_queue);
        // The queue then holds exactly one id, the third song the loader lists.
        assertArrayEquals(new long[]{SongLoader.getAllSongs(app).get(2).id}, MusicPlayer.getQueue());
        popup(row(songs, 0), R.id.delete_song); // a song deleted from its popup leaves the queue
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(500);
        assertEquals(0, MusicPlayer.getQueueSize());

        // Deleting the album removes its remaining files; night.mp3 from Roads stays, and Roads is
        // the only album left.
        shadowOf(a).clickMenuItem(R.id.delete_album);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        Launcher.idle(1000);
        assertFalse(new File(dir, "morning.mp3").exists() || new File(dir, "river.mp3").exists());
        assertTrue(new File(dir, "night.mp3").exists());
        List<String> left = new ArrayList<>();
        for (Album album : AlbumLoader.getAllAlbums(app)) left.add(album.title);
        assertEquals(Collections.singletonList("Roads"), left);
        assertEquals("Album Deleted !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistOpensWithItsAlbumsAndSongs() {
        MainActivity a = start();
        RecyclerView artists = list(page(a, 3).getView());
        // Artists are listed by name.
        assertEquals(Arrays.asList("Aria Band", "Blue Motors"), texts(artists, R.id.artist_name));
        tap(artists, 0);
        assertTrue(shown(a) instanceof ArtistDetailFragment);
        View detail = shown(a).getView();
        assertEquals("Aria Band", ((TextView) detail.findViewById(R.id.artist_name)).getText().toString());
        // The artist screen's song order is not fixed by this test, so both sides are sorted.
        assertEquals(Arrays.asList("Morning Light", "River Song"), sorted(texts(list(detail), R.id.song_title)));
        // Artist detail keeps its albums in a second list with its own id.
        RecyclerView albums = (RecyclerView) detail.findViewById(R.id.recycler_view_album);
        assertEquals(Collections.singletonList("First Album"), texts(albums, R.id.album_title));
        // Tapping the album pushes album detail on top of artist detail, so two Back presses are
        // needed below.
        tap(albums, 0);
        assertTrue(shown(a) instanceof AlbumDetailFragment);

        // Back returns through the detail screens and the library takes its bar back
        back(a);
        assertTrue(shown(a) instanceof ArtistDetailFragment);
        back(a);
        assertTrue(shown(a) instanceof MainFragment);
        assertFalse(a.isFinishing());
        // The library fragment sets the bar title again when it returns.
        assertEquals("Stylo", a.getSupportActionBar().getTitle().toString());
    }

    /**
     * Sends a full key press, down then up, and idles so the fragment pop completes.
     */
    private static void back(MainActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Launcher.idle(500);
    }

    @Test
    public void genreOpensWithItsSongsAndAlbums() throws Exception {
        MainActivity a = start();
        // Tab 0 is genres.
        RecyclerView genres = list(page(a, 0).getView());
        assertEquals(Arrays.asList("Pop", "Rock"), texts(genres, R.id.genre_title));
        ImageView art = (ImageView) row(genres, 0).findViewById(R.id.genre_art);
        // Genre tile art is set later, so wait until a drawable appears.
        waitFor(() -> art.getDrawable() != null);
        assertNotNull("tile background", art.getDrawable());
        tap(genres, 0);
        // Unlike albums and artists, a genre opens an activity; next() checks the intent's class
        // and builds the activity with that intent.
        GenreDetailActivity g = next(a, GenreDetailActivity.class);
        RecyclerView songs = list(g.getWindow().getDecorView());
        RecyclerView albums = (RecyclerView) g.findViewById(R.id.recycler_view_album);
        // Both lists get their adapters only after loading, so wait for both.
        waitFor(() -> songs.getAdapter() != null && albums.getAdapter() != null);
        Launcher.idle(500);
        assertEquals("Pop", ((TextView) g.findViewById(R.id.name)).getText().toString());
        assertEquals(Arrays.asList("Morning Light", "River Song"), sorted(texts(songs, R.id.song_title)));
        assertEquals(Collections.singletonList("First Album"), texts(albums, R.id.album_title));
        // An album tapped here starts an activity with action navigate_album and the album id as
        // an extra; the -1 default would show a missing extra.
        tap(albums, 0);
        Intent open = shadowOf(g).getNextStartedActivity();
        assertEquals("navigate_album", open.getAction());
        assertEquals(AlbumLoader.getAllAlbums(app).get(0).id, open.getLongExtra("album_id", -1));

        // a genre without songs or name
        GenreDetailActivity empty = Robolectric.buildActivity(GenreDetailActivity.class,
                new Intent(app, GenreDetailActivity.class).putExtra("genre_id", 999L)).setup().get();
        // With genre id 999 no genre matches: once the count view shows, the name falls back to
        // "Unknown" and the song list is empty.
        waitFor(() -> empty.findViewById(R.id.genre_count).getVisibility() == View.VISIBLE);
        assertEquals("Unknown", ((TextView) empty.findViewById(R.id.name)).getText().toString());
        assertEquals(0, list(empty.getWindow().getDecorView()).getAdapter().getItemCount());
    }
}
