/*
 * Tests the dataloaders on the three-song library: sort orders held in PreferencesUtility, album
 * and genre filtering, search by substring with result limits, the last-added list and its cutoff,
 * and the recently-played and top-tracks lists built from plays. Playlist ids -1, -2 and -3 give
 * last added, recently played and top tracks, matching the names PlaylistTest sees for those ids.
 */
package com.lanvilix.rmacreation.musicplayer.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumSongLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.GenreLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.GenreSongLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.LastAddedLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistSongLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.models.Genre;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import org.junit.Test;

import static com.lanvilix.rmacreation.musicplayer.utils.TimberUtils.IdType.NA;
import static org.junit.Assert.assertEquals;

public class LibraryTest extends CoreTest {

    @Test
    public void loadersFollowSortOrdersFiltersAndSearch() {
        PreferencesUtility prefs = PreferencesUtility.getInstance(ctx);
        // The default song order is by title, A to Z; adding DESC to it reverses the order.
        assertEquals("Alpha Bravo Charlie", titles(SongLoader.getAllSongs(ctx)));
        prefs.setSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
        assertEquals("Charlie Bravo Alpha", titles(SongLoader.getAllSongs(ctx)));
        long album = -1;
        for (Album al : AlbumLoader.getAllAlbums(ctx)) if (al.title.equals("First Album")) album = al.id;
        assertEquals("Bravo Alpha", titles(AlbumSongLoader.getSongsForAlbum(ctx, album))); // by track
        prefs.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
        // Alpha is longer than Bravo, so sorting by duration descending puts it first, against the
        // track order above.
        assertEquals("Alpha Bravo", titles(AlbumSongLoader.getSongsForAlbum(ctx, album)));
        long rock = -1;
        for (Genre g : GenreLoader.getAllGenres(ctx)) if (g.name.equals("Rock")) rock = g.id;
        assertEquals("Charlie", titles(GenreSongLoader.getSongsInGenre(ctx, rock)));
        assertEquals(1, SongLoader.searchSongs(ctx, "l", 1).size()); // Alpha and Charlie match, limit 1
        assertEquals("Roads", AlbumLoader.getAlbums(ctx, "oad", 5).get(0).title);
        // Matching ignores case and looks inside names: "aria" finds Aria Band, and "oad" finds
        // Roads.
        assertEquals("Aria Band", ArtistLoader.getArtists(ctx, "aria", 5).get(0).name);
    }

    @Test
    public void lastAddedKeepsFourWeeksAfterTheCutoffNewestFirst() {
        // DATE_ADDED is stored in seconds, so the clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000, day = 24 * 3600;
        added(a, now - 10 * day);
        added(b, now - day);
        added(c, now - 60 * day);
        // With no cutoff set, only songs added in the last four weeks count, newest first: Bravo
        // (1 day ago), then Alpha (10 days ago); Charlie, at 60 days, drops out.
        assertEquals("Bravo Alpha", titles(LastAddedLoader.getLastAddedSongs(ctx)));
        // The cutoff is in milliseconds; set to 5 days ago, it leaves only Bravo. Playlist id -1
        // returns the same last-added list.
        PreferencesUtility.getInstance(ctx).setLastAddedCutoff((now - 5 * day) * 1000);
        assertEquals("Bravo", titles(PlaylistSongLoader.getSongsInPlaylist(ctx, -1)));
    }

    private void added(long id, long seconds) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media.DATE_ADDED, seconds);
        ctx.getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), v, null, null);
    }

    @Test
    public void recentlyPlayedAndTopTracksOrderThePlays() {
        MusicPlayer.playAll(ctx, all(), 0, -1, NA, false); // Alpha, Bravo, Alpha, Charlie
        MusicPlayer.next();
        MusicPlayer.setQueuePosition(0);
        MusicPlayer.setQueuePosition(2);
        // Recently played is newest first: Charlie, then Alpha, whose last play came just before,
        // then Bravo.
        assertEquals("Charlie Alpha Bravo", titles(PlaylistSongLoader.getSongsInPlaylist(ctx, -2)));
        // Alpha leads top tracks with two plays; Charlie and Bravo have one each.
        assertEquals("Alpha Charlie Bravo", titles(PlaylistSongLoader.getSongsInPlaylist(ctx, -3)));
    }
}
