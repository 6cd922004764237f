/*
 * Builds a now-playing screen with an end-side drawer, a slowly panning blurred background made
 * from the album art, and a volume slider tied to the music stream. onCreateView binds the views
 * and wires the volume and drawer buttons, then starts initVolControl and animateText.
 * doAlbumArtStuff handles each new cover. A background task blurs it and cross-fades it into the
 * moving background, the play button is tinted from its palette, and the drawer images are set
 * after a short delay. The slider's last value is kept in default shared preferences and shown
 * again on the next start.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.ImageUtils;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.intrusoft.squint.DiagonalView;

public class Timber4 extends BaseNowplayingFragment implements View.OnClickListener {
    DrawerLayout drawerLayout;
    private ImageView popUpDrawer;
    private TextView totalSong;

    DiagonalView drawerAlbumArt;
    View maskingView;

    KenBurnsView albumArtMoving, drawerArt;
    private ImageView vol;
    private SeekBar volSeekbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_timber4, container, false);
        setMusicStateListener();
        setSongDetails(rootView);

        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawerLayout);

        albumArtMoving = (KenBurnsView) rootView.findViewById(R.id.album_art_blurred_moving);
        drawerArt = (KenBurnsView) rootView.findViewById(R.id.main_drawer_img);
        maskingView = rootView.findViewById(R.id.masking_view);

        Helpers.setStatusBarMargin(getActivity(), maskingView);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        vol = (ImageView) rootView.findViewById(R.id.tim4_vol);
        volSeekbar = (SeekBar) rootView.findViewById(R.id.vol_seekbar);
        popUpDrawer = (ImageView) rootView.findViewById(R.id.popup_drawer);
        totalSong = (TextView) rootView.findViewById(R.id.total_song_text);
        drawerAlbumArt = (DiagonalView) rootView.findViewById(R.id.drawerAlbumArt);

        vol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlVolume();
            }
        });
        popUpDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer opens only from the END side, and only when it is not already open.
                if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.openDrawer(Gravity.END);
                }
            }
        });

        vBgLike = (ImageView) rootView.findViewById(R.id.vBgLike);
        ivLike = (ImageView) rootView.findViewById(R.id.ivLike);

        // This must run after volSeekbar is bound above, because initVolControl configures that
        // SeekBar directly.
        initVolControl();
        animateText();

        return rootView;
    }

    /**
     * Reveals the album text, total-song label and song count one after another, at 1500, 2000 and
     * 2500 ms. Each runnable checks getActivity() because the fragment may have been detached by
     * the time it fires.
     */
    private void animateText() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    songalbum.setVisibility(View.VISIBLE);
                    Helpers.animate(songalbum, getActivity());
                }
            }
        }, 1500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    totalSong.setVisibility(View.VISIBLE);
                    Helpers.animate(totalSong, getActivity());
                }
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    songCount.setVisibility(View.VISIBLE);
                    Helpers.animate(songCount, getActivity());
                }
            }
        }, 2500);


    }

    @Override
    public void doAlbumArtStuff(final Bitmap loadedImage) {
        // The blur task runs for every call, including a null image. Only the tint and drawer
        // updates below are skipped for null.
        setBlurredAlbumArt blurredAlbumArt = new setBlurredAlbumArt();
        blurredAlbumArt.execute(loadedImage);
        if (loadedImage != null) {
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(Palette.from(loadedImage)
                    .generate().getDarkMutedColor(Color.parseColor("#403f4d"))));

            // The drawer images are set 150 ms later on the main thread. Unlike animateText, this
            // runnable does not check whether the fragment is still attached.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerArt.setImageBitmap(loadedImage);
                    drawerAlbumArt.setImageBitmap(loadedImage);
                }
            }, 150);
        }
    }

    /**
     * Blurs the cover off the main thread and applies the result on it. If blurring throws,
     * doInBackground returns null and onPostExecute leaves the background as it was.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable bitmapDrawable = null;
            try {
                bitmapDrawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapDrawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (drawable != null) {
                // When an image is already showing, the new blur cross-fades over it for 200 ms
                // through a two-layer TransitionDrawable. The first image is set directly.
                if (albumArtMoving.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{albumArtMoving.getDrawable(), drawable});
                    albumArtMoving.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    albumArtMoving.setImageDrawable(drawable);
                }
            }
        }
    }

    private void initVolControl() {
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The slider's range is the music stream's own maximum, so each progress step equals one
        // system volume step.
        volSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // The saved value defaults to 5 when nothing is stored. With a stream maximum of 15, the
        // thumb starts at 5 of 15.
        int savedVolume = mSharedPrefs.getInt("mMySeekBarProgress", 5);
        // The listener is attached after this call, so restoring the saved position does not
        // itself change the system volume.
        volSeekbar.setProgress(savedVolume);
        volSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change sets the music stream volume, showing the system volume UI
                // and playing a feedback sound. The new value is then saved under the same
                // preference key.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                mSharedPrefs.edit().putInt("mMySeekBarProgress", seekBar.getProgress()).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


}
