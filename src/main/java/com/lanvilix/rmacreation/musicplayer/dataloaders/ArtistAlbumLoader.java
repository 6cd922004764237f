/*
 * Lists one artist's albums by reusing AlbumLoader's query with an artist_id filter, sorted by the
 * artist-album order from preferences.
 */
package com.lanvilix.rmacreation.musicplayer.dataloaders;

import android.content.Context;

import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;

public class ArtistAlbumLoader {

    public static ArrayList<Album> getAlbumsForArtist(Context context, long artistID) {
        return AlbumLoader.getAlbumsForCursor(AlbumLoader.makeAlbumCursor(context, "artist_id=?",
                new String[]{String.valueOf(artistID)}, PreferencesUtility.getInstance(context).getArtistAlbumSortOrder()));
    }
}
