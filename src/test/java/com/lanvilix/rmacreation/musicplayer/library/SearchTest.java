/*
 * Drives search from the library menu: MainActivity is started through LibraryTestBase, search is
 * opened, and a query is typed into SearchActivity's field. The result list is grouped under
 * Songs, Albums and Artists header rows. The test checks the matches, then taps a song, an album
 * and an artist row. A query with no match must empty the list.
 */
package com.lanvilix.rmacreation.musicplayer.library;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.activities.SearchActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.launcher.Launcher;
import stubs.launcher.ShadowMediaScanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search from the library's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class SearchTest extends LibraryTestBase {

    @Test
    public void typedTextListsMatchesAndATapPlaysOrOpens() {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.action_search);
        SearchActivity s = next(a, SearchActivity.class);
        EditText field = (EditText) s.findViewById(R.id.search_text);
        RecyclerView results = list(s.getWindow().getDecorView());
        // "o" matches Morning Light and River Song but not Night Drive; headers take positions 0,
        // 3 and 5, so River Song is 2, Roads is 4 and Blue Motors is 6.
        field.setText("o");
        Launcher.idle(300);
        assertEquals(Arrays.asList("Songs", "Morning Light", "River Song", "Albums", "Roads", "Artists", "Blue Motors"),
                texts(results, R.id.search_title));

        // A song row plays that song.
        tap(results, 2);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("River Song", MusicPlayer.getTrackName());
        // An album row starts an album navigation intent from SearchActivity.
        tap(results, 4);
        Intent album = shadowOf(s).getNextStartedActivity();
        assertEquals("navigate_album", album.getAction());
        // The expected album id is looked up through the loader by the same name.
        assertEquals(AlbumLoader.getAlbums(app, "Roads", 1).get(0).id, album.getLongExtra("album_id", -1));
        tap(results, 6);
        Intent artist = shadowOf(s).getNextStartedActivity();
        assertEquals("navigate_artist", artist.getAction());
        assertEquals(ArtistLoader.getArtists(app, "Blue", 1).get(0).id, artist.getLongExtra("artist_id", -1));

        field.setText("zzz");
        Launcher.idle(300);
        // Headers disappear too, so the count is 0, not 3.
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
