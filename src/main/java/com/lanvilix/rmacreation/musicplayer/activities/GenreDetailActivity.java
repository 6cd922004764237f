/*
 * Detail screen for one genre, driven by the genre_id and genre_name extras of the launching
 * intent. onCreate starts two background tasks. One loads the genre's songs into a vertical list;
 * the other collects the distinct albums of those songs into a horizontal list. Each task builds
 * its adapter in doInBackground and attaches it in onPostExecute. The songs task also returns the
 * first song's album id, so the header shows that album's art, or a fallback drawable plus the
 * count label when the genre has no songs. A banner ad loads after a delay and is paused and
 * resumed with the activity.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.adapters.GenreAlbumsAdapter;
import com.lanvilix.rmacreation.musicplayer.adapters.SongsListAdapter;
import com.lanvilix.rmacreation.musicplayer.dataloaders.AlbumLoader;
import com.lanvilix.rmacreation.musicplayer.dataloaders.GenreSongLoader;
import com.lanvilix.rmacreation.musicplayer.models.Album;
import com.lanvilix.rmacreation.musicplayer.models.Song;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GenreDetailActivity extends BaseThemedActivity {

    private RecyclerView recyclerView;
    private RecyclerView recyclerViewAlbums;
    private List<Object> mRecyclerViewItems;
    private ImageView blurFrame;
    private TextView genreName, genreCount;
    /**
     * Assigned in the songs task's doInBackground and attached in onPostExecute on the main
     * thread.
     */
    private SongsListAdapter mAdapter;
    private GenreAlbumsAdapter mAlbumAdapter;
    private AdView adView;

    /**
     * run() is called directly from onCreate, so it runs on the main thread and only starts a new
     * AsyncTask; a fresh task is created each time because an AsyncTask instance can execute only
     * once.
     */
    Runnable genres = new Runnable() {
        @Override
        public void run() {
                new loadGenreSongs().execute("");
        }
    };

    Runnable genreAlbums = new Runnable() {
        @Override
        public void run() {
                new loadGenreAlbums().execute("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genre_detail_activity);

        // The transparent status bar is set again in onResume so it is restored when the activity
        // returns.
        Helpers.applyFullscreen(this);
        Helpers.setStatusBarColor(GenreDetailActivity.this, Color.TRANSPARENT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // An empty title leaves only the up arrow on the toolbar.
            ab.setTitle("");
        }

        recyclerView = findViewById(R.id.recyclerview);
        recyclerViewAlbums = findViewById(R.id.recycler_view_album);

        genreName = findViewById(R.id.name);
        genreCount = findViewById(R.id.genre_count);
        blurFrame = findViewById(R.id.blurFrame);

        mRecyclerViewItems = new ArrayList<>();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (recyclerViewAlbums != null) {
            recyclerViewAlbums.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }

        // Both loads start before the header name is set, so the name appears at once while the
        // lists fill in later.
        genres.run();
        genreAlbums.run();

        setAlbumArt();

        initBanner();
    }

    private void initBanner() {
        adView = (AdView) findViewById(R.id.adview);
        // The ad request is built once, with the test device id supplied by Helpers.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(Helpers.getAdTestDeviceId()).build();
        Handler adHandle = new Handler();
        // loadAd runs 500 ms later; the listener below is set synchronously, so it is already
        // attached when the load starts.
        adHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
            }
        }, 500);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner entirely.
                adView.setVisibility(View.GONE);
            }
        });
    }

    private void setAlbumArt() {

        // A missing or empty genre_name shows "Unknown"; for example, "" fails the contentEquals
        // check.
        String name = getIntent().getExtras().getString("genre_name");

        if (name != null && !name.contentEquals("")) {
            genreName.setText(getIntent().getExtras().getString("genre_name"));
        } else {
            genreName.setText("Unknown");
        }
    }

    private class loadGenreSongs extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... dummy) {

            // Songs are loaded by the genre_id extra, read as a long.
            List<Song> genreSongs = GenreSongLoader.getSongsInGenre(GenreDetailActivity.this, getIntent().getExtras().getLong("genre_id"));

            mAdapter = new SongsListAdapter(GenreDetailActivity.this, genreSongs, false);
            // The first song's album id travels as a String because that is the task's result
            // type; album id 42 becomes "42" and is parsed back into a long in onPostExecute.
            return genreSongs.isEmpty() ? null : String.valueOf(genreSongs.get(0).albumId);
        }

        @Override
        protected void onPostExecute(String data) {
            setRecyclerViewAapter();
            if (data != null) {
                Uri uri = TimberUtils.getAlbumArtUri(Long.parseLong(data));

                // The art is cached in memory, the view is cleared before loading, and peacock_sml
                // is shown if the image fails to load.
                ImageLoader.getInstance().displayImage(uri.toString(), blurFrame, new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnFail(R.drawable.peacock_sml)
                .resetViewBeforeLoading(true)
                .build());
                // The count label is hidden when the genre has songs and shown only in the empty
                // case.
                genreCount.setVisibility(View.GONE);
            } else {
                blurFrame.setImageResource(R.drawable.peacock_sml);
                genreCount.setVisibility(View.VISIBLE);
            }
        }
    }

    private class loadGenreAlbums extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... dummy) {

            List<Album> AlbumList = new ArrayList<>();
            // This task loads the genre's songs a second time, independently of the songs task.
            List<Song> genreSongs = GenreSongLoader.getSongsInGenre(GenreDetailActivity.this, getIntent().getExtras().getLong("genre_id"));
            // add returns false for an id already seen; for example, album ids 7, 7, 3 yield
            // albums 7 and 3, in that order.
            Set<Long> albumIds = new HashSet<>();
            for (Song song : genreSongs) {
                // Each album is added once, at its first song in this genre.
                if (albumIds.add(song.albumId))
                    AlbumList.add(AlbumLoader.getAlbum(GenreDetailActivity.this, song.albumId));
            }
            mAlbumAdapter = new GenreAlbumsAdapter(GenreDetailActivity.this, AlbumList);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String data) {
            setAlbumRecyclerViewAapter();
        }
    }

    private void setRecyclerViewAapter() {
        recyclerView.setAdapter(mAdapter);
        // Adds 5 px of padding on every side of each song row.
        recyclerView.addItemDecoration(new GenreDetailActivity.SpacesItemDecoration(5));
    }

    private void setAlbumRecyclerViewAapter() {
        recyclerViewAlbums.setAdapter(mAlbumAdapter);
        // The album row uses zero spacing.
        recyclerViewAlbums.addItemDecoration(new GenreDetailActivity.SpacesItemDecoration(0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helpers.setStatusBarColor(this, Color.TRANSPARENT);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // The same pixel value is applied on all four sides, so two neighbouring items end up
            // 2 × space apart.
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

}
