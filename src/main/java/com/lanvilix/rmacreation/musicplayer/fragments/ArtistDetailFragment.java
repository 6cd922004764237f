/*
 * Shows one artist, identified by the id that newInstance stores in the arguments. The screen has
 * a header with the name and the album and song counts, a horizontal row of the artist's albums,
 * and a vertical list of its songs. onCreate reads the id before onCreateView loads everything
 * synchronously from the loaders. The root view catches the back key and hands it to MainActivity.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;
import com.lanvilix.rmacreation.musicplayer.adapters.GenreAlbumsAdapter;
import com.lanvilix.rmacreation.musicplayer.adapters.SongsListAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistAlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistSongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Artist;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

/** An artist: its albums (a row) and its songs. */
public class ArtistDetailFragment extends Fragment {

    /**
     * Stays -1 when the fragment has no arguments, and the loaders are then queried with -1.
     */
    private long artistID = -1;

    /**
     * Stores the id under "artist_id", the key onCreate reads back; the arguments Bundle is
     * restored when the system recreates the fragment.
     */
    public static ArtistDetailFragment newInstance(long id, boolean useTransition, String transitionName) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("artist_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, so the id is set before onCreateView queries the loaders.
        if (getArguments() != null) artistID = getArguments().getLong("artist_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The layout's own toolbar becomes the activity's action bar. MainFragment sets its
        // toolbar back when it is shown again.
        activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ActionBar ab = activity.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // Clears the title, so the bar shows only the up arrow over the header.
            ab.setTitle("");
        }

        // Loaded on the main thread. The next lines read name and both counts from the result
        // without a null check.
        Artist artist = ArtistLoader.getArtist(activity, artistID);
        ((TextView) rootView.findViewById(R.id.artist_name)).setText(artist.name);
        ((TextView) rootView.findViewById(R.id.artist_details)).setText(
                TimberUtils.makeLabel(activity, R.plurals.Nalbums, artist.albumCount) + " | "
                        + TimberUtils.makeLabel(activity, R.plurals.Nsongs, artist.songCount));

        RecyclerView albums = (RecyclerView) rootView.findViewById(R.id.recycler_view_album);
        // Horizontal and not reversed, so the albums form a single row that scrolls sideways.
        albums.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        albums.setAdapter(new GenreAlbumsAdapter(activity, ArtistAlbumLoader.getAlbumsForArtist(activity, artistID)));

        RecyclerView songs = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        songs.setLayoutManager(new LinearLayoutManager(activity));
        songs.setAdapter(new SongsListAdapter(activity, ArtistSongLoader.getSongsForArtist(activity, artistID), false));

        // Back pops this fragment without MainActivity's own back handling, as in album detail.
        rootView.setFocusableInTouchMode(true);
        // The root must be focusable in touch mode and hold focus, otherwise the key listener
        // never receives the back key.
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_DOWN, so one press pops once rather than on both down and
                // up. Returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    MainActivity.getInstance().fragmentSuperBack();
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }
}
