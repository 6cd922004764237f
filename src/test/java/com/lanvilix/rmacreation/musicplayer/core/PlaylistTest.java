/*
 * Tests user playlists and the Favourites list. Creating, adding, removing and listing go through
 * MusicPlayer and the playlist loaders. The Favourites playlist is created by launching
 * MainActivity, must appear only once after two launches, and is filled and emptied by
 * toggleFavourite.
 */
package com.lanvilix.rmacreation.musicplayer.core;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistSongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Playlist;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.launcher.Launcher;

import static org.junit.Assert.*;

public class PlaylistTest extends CoreTest {

    @Test
    public void createAddAndRemove() {
        long id = MusicPlayer.createPlaylist(ctx, "Road trip");
        assertEquals(-1, MusicPlayer.createPlaylist(ctx, "Road trip")); // name taken
        // The 0 id is skipped, so the count returned is 2 of the three ids given.
        assertEquals(2, MusicPlayer.addToPlaylist(ctx, new long[]{c, 0, a}, id));
        MusicPlayer.addToPlaylist(ctx, new long[]{b}, id);
        // Songs keep the order they were added in, across separate calls.
        assertEquals("Charlie Alpha Bravo", titles(PlaylistSongLoader.getSongsInPlaylist(ctx, id)));
        MusicPlayer.removeFromPlaylist(ctx, a, id);
        assertEquals("Charlie Bravo", titles(PlaylistSongLoader.getSongsInPlaylist(ctx, id)));
        StringBuilder shown = new StringBuilder();
        for (Playlist p : PlaylistLoader.getPlaylists(ctx, true)) shown.append(p.id).append(p.name).append(p.songCount).append(',');
        // Passing true puts the three automatic lists first, with negative ids: Last added holds
        // all three songs and the two play lists are empty. The user playlist follows with its 2
        // songs.
        assertEquals("-1Last added3,-2Recently played0,-3Top tracks0," + id + "Road trip2,", shown.toString());
    }

    @Test
    public void firstRunSeedsFavouritesOnceAndLikeToggles() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.idle(3000);
        // A second launch must not create another Favourites playlist.
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.idle(3000);
        long fav = -1;
        int count = 0;
        for (Playlist p : PlaylistLoader.getPlaylists(ctx, false)) if (p.name.equals("Favourites")) { fav = p.id; count++; }
        assertEquals(1, count);
        assertEquals(fav, MusicPlayer.getFavouritesPlaylistId(ctx));
        // toggleFavourite returns the new state: true when it adds the song, false when it removes
        // it.
        assertTrue(MusicPlayer.toggleFavourite(ctx, b));
        assertTrue(MusicPlayer.isFavourite(ctx, b));
        assertEquals("Bravo", titles(PlaylistSongLoader.getSongsInPlaylist(ctx, fav)));
        assertFalse(MusicPlayer.toggleFavourite(ctx, b));
        assertFalse(MusicPlayer.isFavourite(ctx, b));
    }
}
