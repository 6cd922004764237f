/*
 * Shows every song from SongLoader as a list or grid chosen by the songs view preference.
 * onCreateView builds it, and MainFragment calls reloadAdapter when that preference changes.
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
import com.lanvilix.rmacreation.musicplayer.adapters.SongsListAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

/** Songs tab: a list, or a grid of 2, 3 or 4 columns per the songs view preference. */
public class SongsFragment extends Fragment {

    /**
     * Held for reloadAdapter, which needs onCreateView to have run first.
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
        int view = PreferencesUtility.getInstance(getActivity()).getSongsiew();
        // Values 1 to 3 give a grid of value + 1 columns (for example, 3 gives four columns);
        // every other value gives a vertical list.
        recyclerView.setLayoutManager(view >= 1 && view <= 3 ? new GridLayoutManager(getActivity(), view + 1) : new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new SongsListAdapter((AppCompatActivity) getActivity(), SongLoader.getAllSongs(getActivity()), false));
    }
}
