/*
 * Shows a now-playing screen with a drawer on the end edge: the album art appears in a swipeable
 * moving view and is copied into two views inside the drawer. onCreateView finds the views, shows
 * a guide overlay only while a stored first-run flag is set, changes the drawer background after a
 * delay, and wires the drawer button and swipe gestures. doAlbumArtStuff receives each loaded
 * bitmap, sets the main art at once and the drawer art 150 ms later, and tints the floating
 * play/pause button from the art's palette. The view fields are assigned in onCreateView, so it
 * must run before doAlbumArtStuff.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.intrusoft.squint.DiagonalView;

/**
 * Now playing with drawer
 */
public class Timber6 extends BaseNowplayingFragment {
    private KenBurnsView albumArtMoving;
    /**
     * Both drawer image views get the same bitmap as the main art, on a 150 ms delay.
     */
    private KenBurnsView drawerArt;
    private DiagonalView drawerAlbumArt;
    private DrawerLayout drawerLayout;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timber6, container, false);
        setMusicStateListener();
        setSongDetails(rootView);
        ImageView maskingView = (ImageView) rootView.findViewById(R.id.album_art_mask);
        Helpers.setStatusBarMargin(getActivity(), maskingView);
        albumArtMoving = (KenBurnsView) rootView.findViewById(R.id.album_art_moving);
        final ImageView popUpDrawer = (ImageView) rootView.findViewById(R.id.popup_drawer);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawerLayout);

        // The guide view may be absent from the layout, so it is null-checked before use.
        final ImageView npGuide = (ImageView) rootView.findViewById(R.id.np_guide);
        drawerArt = (KenBurnsView) rootView.findViewById(R.id.drawer_art);
        drawerAlbumArt = (DiagonalView) rootView.findViewById(R.id.drawerAlbumArt);

        if (npGuide != null) {
            // The flag is cleared right after the guide is shown, so later screens hide it even if
            // it was never tapped.
            if (mPreference.getNpFristRunValue()) {
                npGuide.setVisibility(View.VISIBLE);
                npGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        npGuide.setVisibility(View.GONE);
                    }
                });
                mPreference.settNpFristRunValue(false);
            } else npGuide.setVisibility(View.GONE);
        }

        // The Handler is made on the UI thread here, so after 3000 ms the background change runs
        // on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.setBackgroundResource(R.drawable.red_sml_crp);
            }
        }, 3000);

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

        popUpDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the end drawer only when it is closed, so taps while it is open do
                // nothing.
                if (drawerLayout != null)
                    if (!drawerLayout.isDrawerOpen(GravityCompat.END))
                        drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // Horizontal swipes on the art are forwarded to the inherited swipeRight and swipeLeft.
        if (albumArtMoving != null) {
            albumArtMoving.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

                @Override
                public void onSwipeRight() {
                    swipeRight();
                }

                @Override
                public void onSwipeLeft() {
                    swipeLeft();
                }
            });
        }
        return rootView;
    }

    @Override
    public void doAlbumArtStuff(final Bitmap loadedImage) {
        // A null bitmap leaves the main art, the drawer art and the button tint unchanged.
        if (loadedImage != null) {
            try {
                albumArtMoving.setImageBitmap(loadedImage);
                // The drawer views are filled 150 ms after the main art, in a separate UI-thread
                // message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerArt.setImageBitmap(loadedImage);
                        drawerAlbumArt.setImageBitmap(loadedImage);
                    }
                }, 150);
                // playPauseFloating comes from the base class and may be null; Palette computes
                // its swatches on this thread, and the dark muted color is used, or the given hex
                // color if the palette has none.
                if (playPauseFloating != null)
                    playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(Palette.from(loadedImage).generate().getDarkMutedColor(Color.parseColor("#403f4d"))));

            } catch (OutOfMemoryError e) {
                Toast.makeText(getActivity(), "socket time out", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
