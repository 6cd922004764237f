/*
 * Inflates the queue layout and hands its RecyclerView to SongListActivity.initQueue, which fills
 * and wires the list.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.nowplaying.SongListActivity;

/**
 * The playing queue inside MainActivity.
 */
public class QueueFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_queue, container, false);
        // The activity is passed as context, and the setup runs once for each created view.
        SongListActivity.initQueue(getActivity(), (RecyclerView) rootView.findViewById(R.id.queue_list));
        return rootView;
    }
}
