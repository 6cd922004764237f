/*
 * Shows every song from the media store as a two-line title/artist row and opens the ringtone
 * editor on the tapped song's file path. The song list and the displayed strings are built in the
 * same order, so a row's position indexes straight into songs.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dataloaders.SongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;

import java.util.ArrayList;

/**
 * Lists the audio files of the media store; a tap opens the ringtone editor on that file.
 */
public class RingdroidSelectActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click listener can map a row position back to its Song and path.
     */
    ArrayList<Song> songs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringdroid_select);
        Helpers.applyFullscreen(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Helpers.setStatusBarMargin(this, toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Ringtone Cutter");
        }

        // Loaded once, synchronously, when the screen is created.
        songs = SongLoader.getAllSongs(this);
        ArrayList<String> names = new ArrayList<>();
        for (Song song : songs) {
            // The row text is title, newline, artist; simple_list_item_1 shows both lines in its
            // single TextView.
            names.add(song.title + "\n" + song.artistName);
        }
        ListView list = (ListView) findViewById(R.id.ringdroid_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the index in songs because names was filled from songs in order
                // and nothing reorders either list.
                NavigationUtils.navigateToRingtoneEditor(RingdroidSelectActivity.this, songs.get(position).path);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes this screen, returning to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
