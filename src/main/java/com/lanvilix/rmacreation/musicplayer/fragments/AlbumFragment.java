/*
 * Shows every album from AlbumLoader in a RecyclerView. onCreateView builds the view, and
 * reloadAdapter rebuilds it whenever the album view preference changes: it reads the preference,
 * picks the layout manager, then sets a fresh adapter.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.adapters.AlbumAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

/** Albums tab: a list, or a grid of 2, 3 or 4 columns per the album view preference. */
public class AlbumFragment extends Fragment {

    /**
     * Kept so reloadAdapter can rebuild the list later; it is null until onCreateView has run, and
     * reloadAdapter depends on that.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        reloadAdapter();
        return rootView;
    }

    public void reloadAdapter() {
        int view = PreferencesUtility.getInstance(getActivity()).getAlbumView();
        // Preference values 1 to 3 become a grid of value + 1 columns (for example, 2 gives three
        // columns). Any other value, including 0, gives a vertical list.
        recyclerView.setLayoutManager(view >= 1 && view <= 3 ? new GridLayoutManager(getActivity(), view + 1) : new LinearLayoutManager(getActivity()));
        List<Album> albums = AlbumLoader.getAllAlbums(getActivity());
        recyclerView.setAdapter(new AlbumAdapter((AppCompatActivity) getActivity(), new ArrayList<Object>(albums), albums));
    }
}
