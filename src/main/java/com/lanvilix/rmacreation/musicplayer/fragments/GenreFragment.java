/*
 * Shows every genre from GenreLoader as a fixed two-column grid, loaded when the view is built.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.adapters.GenreAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.GenreLoader;

/** Genres tab: a two-column grid. */
public class GenreFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The loader runs on the main thread inside onCreateView, so each recreation of the view
        // queries the genres again.
        recyclerView.setAdapter(new GenreAdapter(getActivity(), GenreLoader.getAllGenres(getActivity())));
        return rootView;
    }
}
