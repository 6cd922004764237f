/*
 * Lists playlists from PlaylistLoader, with or without the auto playlists according to a
 * preference, and opens a playlist's detail screen on click. While its view exists it is
 * registered with BaseActivity as a MusicStateListener, so onPlaylistChanged rebuilds the list;
 * the other two callbacks do nothing.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.BaseActivity;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistLoader;
import com.lanvilix.rmacreation.musicplayer.listeners.MusicStateListener;
import com.lanvilix.rmacreation.musicplayer.models.Playlist;
import com.lanvilix.rmacreation.musicplayer.utils.Constants;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import java.util.List;

/** Playlists tab: the auto playlists (per showAutoPlaylist) and the user playlists. */
public class PlaylistFragment extends Fragment implements MusicStateListener {

    /**
     * Assigned in onCreateView; reload needs it to be set.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first load happens before registration, so the list is filled even if no playlist
        // event ever arrives.
        reload();
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; without it, BaseActivity would keep a
        // reference to this fragment after its view is gone.
        super.onDestroyView();
        ((BaseActivity) getActivity()).removeMusicStateListenerListener(this);
    }

    private void reload() {
        boolean auto = PreferencesUtility.getInstance(getActivity()).showAutoPlaylist();
        // Each reload builds a new adapter over a freshly loaded list instead of updating the old
        // one.
        recyclerView.setAdapter(new PlaylistAdapter(PlaylistLoader.getPlaylists(getActivity(), auto)));
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
        // The event can arrive while the fragment is detached; getActivity() is then null and the
        // reload is skipped.
        if (getActivity() != null) reload();
    }

    @Override
    public void onMetaChanged() {
    }

    /**
     * An inner class rather than static, so binding and clicks can call the outer fragment's
     * getActivity().
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
        /**
         * Fixed for the adapter's lifetime; reload replaces the whole adapter rather than changing
         * this list.
         */
        private final List<Playlist> playlists;

        PlaylistAdapter(List<Playlist> playlists) {
            this.playlists = playlists;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            Playlist playlist = playlists.get(position);
            holder.name.setText(playlist.name);
            holder.details.setText(TimberUtils.makeLabel(getActivity(), R.plurals.Nsongs, playlist.songCount));
        }

        @Override
        public int getItemCount() {
            return playlists.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name, details;

            ItemHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.playlist_name);
                details = (TextView) view.findViewById(R.id.playlist_details);
                // The holder itself handles clicks, and the playlist is looked up at click time
                // from the holder's current position.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Playlist playlist = playlists.get(getAdapterPosition());
                // the auto playlists have the ids -1, -2 and -3
                String action = playlist.id == -1 ? Constants.NAVIGATE_PLAYLIST_LASTADDED
                        : playlist.id == -2 ? Constants.NAVIGATE_PLAYLIST_RECENT
                        : playlist.id == -3 ? Constants.NAVIGATE_PLAYLIST_TOPTRACKS
                        : Constants.NAVIGATE_PLAYLIST_USERCREATED;
                // The action chosen above travels with the playlist's own id and name; for
                // example, id -2 opens the recent playlist. The -1, Color.WHITE and null arguments
                // are passed as given.
                NavigationUtils.navigateToPlaylistDetail(getActivity(), action, -1, playlist.name, Color.WHITE, playlist.id, null);
            }
        }
    }
}
