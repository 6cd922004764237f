/*
 * Live search over the local library: each edit of the text box reruns three loaders and rebuilds
 * one flat result list. The list mixes String section headers with Song, Album and Artist objects.
 * The adapter and the click handler both choose what to show or do by checking each element's
 * type. Headers get a title only and do nothing when tapped.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.ArtistLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.models.Artist;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;

import java.util.ArrayList;
import java.util.List;

/** Songs, albums and artists matching the typed text; a tap plays the song or opens the album/artist. */
public class SearchActivity extends BaseThemedActivity {

    /**
     * A flat, mixed list: each header String is followed by that section's items. For example,
     * with no album match it holds "Songs", three songs, "Artists", two artists, seven rows in
     * all.
     */
    private final List<Object> results = new ArrayList<>();
    private final RecyclerView.Adapter<Holder> adapter = new RecyclerView.Adapter<Holder>() {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Object o = results.get(position);
            String detail = null;
            if (o instanceof Song) {
                holder.title.setText(((Song) o).title);
                detail = ((Song) o).artistName;
            } else if (o instanceof Album) {
                holder.title.setText(((Album) o).title);
                detail = ((Album) o).artistName;
            } else if (o instanceof Artist) {
                holder.title.setText(((Artist) o).name);
                // Artists show a pluralized song count as their detail, so a count of 1 and a
                // count of 12 pick different plural forms of Nsongs.
                detail = TimberUtils.makeLabel(SearchActivity.this, R.plurals.Nsongs, ((Artist) o).songCount);
            } else {
                // Anything else is a section header string; its detail stays null, so the detail
                // view is hidden below.
                holder.title.setText((String) o);
            }
            holder.detail.setText(detail);
            // Visibility is reset on every bind because holders are recycled between header rows
            // and item rows.
            holder.detail.setVisibility(detail == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input of only spaces counts as empty and clears the
                // results.
                search(s.toString().trim());
            }
        });
    }

    /**
     * Runs on the UI thread on every keystroke; the results are replaced wholesale, and the
     * adapter is told that the entire data set changed.
     */
    private void search(String text) {
        results.clear();
        if (!text.isEmpty()) {
            // At most 10 songs, 7 albums and 7 artists, in that section order.
            add("Songs", SongLoader.searchSongs(this, text, 10));
            add("Albums", AlbumLoader.getAlbums(this, text, 7));
            add("Artists", ArtistLoader.getArtists(this, text, 7));
        }
        adapter.notifyDataSetChanged();
    }

    private void add(String header, List<?> items) {
        // A section with no matches gets no header.
        if (items.isEmpty()) return;
        results.add(header);
        results.addAll(items);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, detail;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.search_title);
            detail = (TextView) view.findViewById(R.id.search_detail);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks up the tapped row's current element; header rows match none of the branches
            // and are ignored.
            Object o = results.get(getAdapterPosition());
            // A song plays on its own: the queue is a one-element id array, starting at position
            // 0.
            if (o instanceof Song)
                MusicPlayer.playAll(SearchActivity.this, new long[]{((Song) o).id}, 0, -1, TimberUtils.IdType.NA, false);
            else if (o instanceof Album)
                NavigationUtils.goToAlbum(SearchActivity.this, ((Album) o).id);
            else if (o instanceof Artist)
                NavigationUtils.goToArtist(SearchActivity.this, ((Artist) o).id);
        }
    }
}
