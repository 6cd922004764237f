/*
 * Shows the songs of one playlist, identified by the id, name and title color passed in the
 * launching intent. The songs are loaded once, synchronously, in onCreate. They are handed to a
 * SongsListAdapter that also gets the playlist id, and nothing in this activity reloads them
 * later.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.adapters.SongsListAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.PlaylistSongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.Constants;

import java.util.List;

/** Songs of a playlist, a user one or an auto one. */
public class PlaylistDetailActivity extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // Empty toolbar title; the playlist name is shown in its own TextView instead.
            ab.setTitle("");
        }

        // Without the extra the id defaults to -1, which the loader handles as one of the auto
        // playlist ids.
        long playlistId = getIntent().getLongExtra(Constants.PLAYLIST_ID, -1);
        TextView name = (TextView) findViewById(R.id.name);
        name.setText(getIntent().getStringExtra(Constants.PLAYLIST_NAME));
        // A missing color extra gives white text.
        name.setTextColor(getIntent().getIntExtra(Constants.PLAYLIST_FOREGROUND_COLOR, Color.WHITE));

        // the loader maps the auto playlists' ids (-1, -2, -3) to their lists
        List<Song> songs = PlaylistSongLoader.getSongsInPlaylist(this, playlistId);

        SongsListAdapter adapter = new SongsListAdapter(this, songs, true);
        // The adapter gets the same id the songs were loaded for, keeping the two in step.
        adapter.setPlaylistId(playlistId);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to the screen that opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
