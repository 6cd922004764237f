/*
 * Holds the string keys and int codes that the player's components share. These cover intent
 * action names and extra keys used by NavigationUtils, fragment tags, labels for image source,
 * size and item type, and numeric layout codes for list and grid views. Being compile-time
 * constants, their values are inlined into every caller, so a changed value only takes effect once
 * all users are rebuilt.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

/**
 * A collection of constants used by this music player
 */
public class Constants {

    public final static String EXTERNAL = "external";

    /**
     * Album layout codes run 0 list, 1 two-column grid, 2 three-column grid and 3 four-column
     * grid; this one is declared apart from its siblings under the album layout comment below.
     */
    public static final int ALBUM_VIEW_GRID_THREE = 2;
    /**
     * Extra key for album ids; NavigationUtils puts a long here in goToAlbum and also in
     * navigateToPlaylistDetail, where it carries the first album's id.
     */
    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_SUFFIX = "albartimg";
    /**
     * Fragment tag given by navigateToAlbum; navigateToArtist uses the artist tag, while
     * navigateToArtistWithFade adds its fragment with no tag.
     */
    public static final String ALBUM_DETAIL_FRAGMENT = "album_detail_frag";
    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_SUFFIX = "artstimg";
    public static final String ARTIST_DETAIL_FRAGMENT = "artist_detail_frag";
    public static final String PLAYLIST_ID = "playlist_id";
    public static final String PLAYLIST_NAME = "playlist_name";
    public static final String PLAYLIST_FOREGROUND_COLOR = "foreground_color";
    public static final String PLAYLIST_SUFFIX = "plylstimg";

    // Genres
    public static final String GENRE_SUFFIX = "gnreimg";

    public static final String SRC_LASTFM = "last_fm";
    public static final String SRC_GALLERY = "from_gallery";
    public static final String SRC_FIRST_AVAILABLE = "first_avail";
    public static final String SRC_FILE = "from_file";
    public static final String SIZE_THUMB = "thumb";
    public static final String SIZE_NORMAL = "normal";
    public static final String TYPE_ALBUM = "album";
    public static final String TYPE_ARTIST = "artist";
    public static final String TYPE_PLAYLIST = "playlist";
    public static final String TYPE_GENRE = "genre";
    public static final String TYPE_SONG = "song";



    // Keys
    public static final String NAVIGATE_MAIN = "navigate_main";
    /**
     * Intent actions; NavigationUtils sets these on intents for MainActivity, GenreDetailActivity,
     * SearchActivity and PlaylistDetailActivity, so receivers must compare against these exact
     * strings.
     */
    public static final String NAVIGATE_NOWPLAYING = "navigate_nowplaying";
    public static final String NAVIGATE_ALBUM = "navigate_album";
    public static final String NAVIGATE_QUEUE = "navigate_queue";
    public static final String NAVIGATE_ARTIST = "navigate_artist";
    public static final String NAVIGATE_PLAYLIST = "navigate_playlist";
    public static final String NAVIGATE_PLAYLIST_USERCREATED = "navigate_playlist";
    public static final String NAVIGATE_PLAYLIST_LASTADDED = "navigate_playlist_lastadded";
    public static final String NAVIGATE_PLAYLIST_RECENT = "navigate_playlist_recent";
    public static final String NAVIGATE_PLAYLIST_TOPTRACKS = "navigate_playlist_toptracks";
    public static final String NAVIGATE_GENRE = "navigate_genre";
    public static final String NAVIGATE_SEARCH = "navigate_search";

    public static final String NAVIGATE_SETTINGS = "navigate_settings";
    public static final String NAVIGATE_LIBRARY = "navigate_library";

    public static final String SETTINGS_STYLE_SELECTOR = "settings_style_selector";


    //to show different layouts of albums
    public static final int ALBUM_VIEW_LIST = 0;
    public static final int ALBUM_VIEW_GRID_TWO = 1;
    public static final int ALBUM_VIEW_GRID_FOUR = 3;

    // .. Playlists UI.
    public static final int PLAYLIST_VIEW_DEFAULT = 0;
    /**
     * Playlist codes are offset from the album, artist and song ones: 0 is a default layout and
     * the four-column grid is 4, not 3.
     */
    public static final int PLAYLIST_VIEW_LIST = 1;
    public static final int PLAYLIST_VIEW_GRID = 2;
    public static final int PLAYLIST_VIEW_GRID_THREE = 3;
    public static final int PLAYLIST_VIEW_GRID_FOUR = 4;


    // .. Artists
    public static final int ARTIST_VIEW_LIST = 0;
    public static final int ARTIST_VIEW_GRID_TWO = 1;
    public static final int ARTIST_VIEW_GRID_THREE = 2;
    public static final int ARTIST_VIEW_GRID_FOUR = 3;

    public static final String PLAYLIST_SONG_COUNT = "playlist_song_count";
    /**
     * goToGenre puts a long id under GENRE_ID and the display name under GENRE_NAME, alongside the
     * NAVIGATE_GENRE action.
     */
    public static final String GENRE_ID = "genre_id";
    public static final String GENRE_NAME = "genre_name";
    public static final String FOLDER_ID = "folder_id";

    public static final int SONG_VIEW_LIST = 0;
    public static final int SONG_VIEW_GRID_TWO = 1;
    public static final int SONG_VIEW_GRID_THREE = 2;
    public static final int SONG_VIEW_GRID_FOUR = 3;
}
