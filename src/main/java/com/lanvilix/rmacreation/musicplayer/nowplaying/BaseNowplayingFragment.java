/*
 * Gives every now-playing style the same behaviour. setSongDetails takes a style's root view,
 * looks up the optional views, and wires clicks, swipes, seeking and the queue list.
 * setMusicStateListener registers with BaseActivity, so onMetaChanged can refresh the details, the
 * play button and the queue. notifyPlayingDrawableChange restarts a Handler loop that moves the
 * seek bar every 250 ms while music plays. Album art loads asynchronously and reaches the subclass
 * through doAlbumArtStuff only while the fragment still has its view.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.activities.BaseActivity;
import com.lanvilix.rmacreation.musicplayer.adapters.BaseQueueAdapter;
import com.lanvilix.rmacreation.musicplayer.equalizer.AudioEqualizerActivity;
import com.lanvilix.rmacreation.musicplayer.listeners.MusicStateListener;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shared part of the now-playing styles: song details, controls, seek bar, like, queue and
 * equalizer. Views are looked up by id and are optional, as each style's layout holds its own set.
 */
public abstract class BaseNowplayingFragment extends Fragment implements MusicStateListener, View.OnClickListener {
    /**
     * Set in onCreate; onClick reads it to choose the equalizer screen.
     */
    protected PreferencesUtility mPreference;
    /**
     * Set in setSongDetails; controlVolume depends on that having run.
     */
    protected AudioManager audioManager;
    protected FloatingActionButton playPauseFloating;
    /**
     * Any of these view fields stays null when a style's layout lacks the id, which is why every
     * use below checks for null.
     */
    protected TextView songtitle, songalbum, songartist, songTitleFab, songAlbumFab, songCount, elapsedtime, songduration;
    protected ImageView albumart, next, previous, equalizer, vBgLike, ivLike;
    protected SeekBar mProgress;
    private RecyclerView recyclerView;
    /**
     * Null when the layout has no queue list; updateQueue then does nothing.
     */
    private BaseQueueAdapter mAdapter;
    /**
     * Bound to the looper of the thread that creates the fragment, so the progress runnable runs
     * there and can touch views.
     */
    private final Handler mHandler = new Handler();

    /**
     * Polls the player: each run sets the seek bar to the raw position and the elapsed text to
     * position / 1000, so 83500 shows as 83. It reposts itself after 250 ms only while playing, so
     * pausing ends the loop and notifyPlayingDrawableChange starts it again.
     */
    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            long position = MusicPlayer.position();
            if (mProgress != null) mProgress.setProgress((int) position);
            if (elapsedtime != null) elapsedtime.setText(TimberUtils.makeShortTimeString(getActivity(), position / 1000));
            if (MusicPlayer.isPlaying()) mHandler.postDelayed(this, 250);
        }
    };

    /** Called with the current song's album art (or the placeholder) each time the details update. */
    public abstract void doAlbumArtStuff(Bitmap loadedImage);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreference = PreferencesUtility.getInstance(getActivity());
    }

    /**
     * Fills every view field from the given root, leaving null any id the layout lacks, then
     * attaches listeners only to the views that exist.
     */
    public void setSongDetails(View view) {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        albumart = (ImageView) view.findViewById(R.id.album_art);
        songtitle = (TextView) view.findViewById(R.id.song_title);
        songartist = (TextView) view.findViewById(R.id.song_artist);
        songalbum = (TextView) view.findViewById(R.id.song_album);
        songTitleFab = (TextView) view.findViewById(R.id.song_title_fab);
        songAlbumFab = (TextView) view.findViewById(R.id.song_album_fab);
        songCount = (TextView) view.findViewById(R.id.song_count);
        elapsedtime = (TextView) view.findViewById(R.id.song_elapsed_time);
        songduration = (TextView) view.findViewById(R.id.song_duration);
        mProgress = (SeekBar) view.findViewById(R.id.song_progress);
        playPauseFloating = (FloatingActionButton) view.findViewById(R.id.playpausefloating);
        next = (ImageView) view.findViewById(R.id.next);
        previous = (ImageView) view.findViewById(R.id.previous);
        equalizer = (ImageView) view.findViewById(R.id.equalizer);
        vBgLike = (ImageView) view.findViewById(R.id.vBgLike);
        ivLike = (ImageView) view.findViewById(R.id.ivLike);
        recyclerView = (RecyclerView) view.findViewById(R.id.queue_recyclerview);

        // This fragment is the one click listener for all five views; onClick tells them apart by
        // identity.
        for (View v : new View[]{playPauseFloating, next, previous, equalizer, ivLike}) {
            if (v != null) v.setOnClickListener(this);
        }
        if (albumart != null) {
            // A left swipe goes to the next song and a right swipe goes to the previous one; both
            // go through public methods that a subclass may override.
            albumart.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeLeft() {
                    swipeLeft();
                }

                @Override
                public void onSwipeRight() {
                    swipeRight();
                }
            });
        }
        if (mProgress != null) {
            mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores changes made in code, such as those from mUpdateProgress, so only a
                    // user drag causes a seek.
                    if (!fromUser) return;
                    MusicPlayer.seek(progress);
                    // Updates the text at once instead of waiting for the next poll; for example,
                    // dragging to 60000 shows 60.
                    if (elapsedtime != null) elapsedtime.setText(TimberUtils.makeShortTimeString(getActivity(), progress / 1000));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Seeds the queue list from SongListActivity; updateQueue swaps in new data later.
            mAdapter = new BaseQueueAdapter((AppCompatActivity) getActivity(), SongListActivity.getQueueSongs(getActivity()));
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Registration is separate from setSongDetails; onDestroyView removes it again.
     */
    public void setMusicStateListener() {
        ((BaseActivity) getActivity()).setMusicStateListenerListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling loop so it stops writing to views that no longer exist.
        mHandler.removeCallbacks(mUpdateProgress);
        ((BaseActivity) getActivity()).removeMusicStateListenerListener(this);
    }

    public void updateSongDetails() {
        String title = MusicPlayer.getTrackName(), album = MusicPlayer.getCurrentAlbumName();
        long duration = MusicPlayer.duration();
        if (songtitle != null) songtitle.setText(title);
        if (songartist != null) songartist.setText(MusicPlayer.getArtistName());
        if (songalbum != null) songalbum.setText(album);
        if (songTitleFab != null) songTitleFab.setText(title);
        if (songAlbumFab != null) songAlbumFab.setText(album);
        // The queue position is zero-based, so the third of ten songs reads 3/10.
        if (songCount != null) songCount.setText((MusicPlayer.getQueuePosition() + 1) + "/" + MusicPlayer.getQueueSize());
        // The seek bar's range is the track duration, in the same units as the positions that
        // mUpdateProgress sets and that seeking sends.
        if (mProgress != null) mProgress.setMax((int) duration);
        if (songduration != null) songduration.setText(TimberUtils.makeShortTimeString(getActivity(), duration / 1000));
        updateLike();
        // The load is asynchronous, and either callback may fire after the view is gone;
        // setAlbumArt checks for that.
        ImageLoader.getInstance().loadImage(TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setAlbumArt(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed load falls back to the bundled image. isAdded guards getResources,
                // which needs the fragment to be attached.
                if (isAdded()) setAlbumArt(BitmapFactory.decodeResource(getResources(), R.drawable.bcg_guiter));
            }
        });
    }

    private void setAlbumArt(Bitmap bitmap) {
        // Drops the bitmap when the fragment was detached or lost its view during the load.
        if (!isAdded() || getView() == null) return;
        if (albumart != null) albumart.setImageBitmap(bitmap);
        doAlbumArtStuff(bitmap);
    }

    public void notifyPlayingDrawableChange() {
        if (playPauseFloating != null) {
            playPauseFloating.setImageResource(MusicPlayer.isPlaying() ? R.drawable.ic_pause_white_36dp : R.drawable.btn_playback_play);
        }
        // Removing before posting keeps exactly one copy of the loop no matter how often this
        // runs. The immediate run refreshes the position even when paused.
        mHandler.removeCallbacks(mUpdateProgress);
        mHandler.post(mUpdateProgress);
    }

    private void updateLike() {
        boolean liked = MusicPlayer.isFavourite(getActivity(), MusicPlayer.getCurrentAudioId());
        if (ivLike != null) ivLike.setImageResource(liked ? R.drawable.ic_liked : R.drawable.ic_like);
        if (vBgLike != null) vBgLike.setVisibility(liked ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateQueue() {
        // Null when the layout has no queue list.
        if (mAdapter == null) return;
        mAdapter.updateDataSet(SongListActivity.getQueueSongs(getActivity()));
        mAdapter.notifyDataSetChanged();
        // Keeps the playing song in view after each refresh.
        recyclerView.scrollToPosition(MusicPlayer.getQueuePosition());
    }

    public void swipeLeft() {
        MusicPlayer.next();
    }

    public void swipeRight() {
        // Passes true, whereas the previous button in onClick passes false.
        MusicPlayer.previous(getActivity(), true);
    }

    public void controlVolume() {
        // ADJUST_SAME with FLAG_SHOW_UI leaves the volume level unchanged and only shows the
        // system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because each field holds the exact view that got this listener
        // in setSongDetails; a null field can never equal v.
        if (v == playPauseFloating) {
            MusicPlayer.playOrPause();
            // Refreshes the icon and restarts the progress loop immediately rather than waiting
            // for a meta event.
            notifyPlayingDrawableChange();
        } else if (v == next) {
            MusicPlayer.next();
        } else if (v == previous) {
            MusicPlayer.previous(getActivity(), false);
        } else if (v == ivLike) {
            MusicPlayer.toggleFavourite(getActivity(), MusicPlayer.getCurrentAudioId());
            // Redraws the like views right away from the toggled state.
            updateLike();
        } else if (v == equalizer) {
            // 0: Stylo equalizer, 1: the system one (which falls back to Stylo's when absent)
            if (mPreference.getEqModeIndex() == 1) NavigationUtils.navigateToEqualizer(getActivity());
            else startActivity(new Intent(getActivity(), AudioEqualizerActivity.class));
        }
    }

    @Override
    public void onMetaChanged() {
        // Details come first, then the play state and the queue; each step reads MusicPlayer
        // afresh.
        updateSongDetails();
        notifyPlayingDrawableChange();
        updateQueue();
    }

    @Override
    public void restartLoader() {
        // Only the queue is refreshed here; song details wait for onMetaChanged.
        updateQueue();
    }

    @Override
    public void onPlaylistChanged() {
        // A playlist change redraws only the like views, by re-reading the favourite state of the
        // current song.
        updateLike();
    }
}
