/*
 * Inflates the now playing layout, registers for music state changes and binds the song views
 * through the base fragment. When the album art has loaded, it tints the floating play/pause
 * button from the art.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilix.rmacreation.musicplayer.R;

/**
 * Now playing with the album art on top and the queue (with level meters) below.
 */
public class Timber1 extends BaseNowplayingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timber1, container, false);
        setMusicStateListener();
        setSongDetails(rootView);
        return rootView;
    }

    @Override
    public void doAlbumArtStuff(Bitmap loadedImage) {
        // Uses Palette's dark muted swatch, or the fixed fallback colour when the art has none.
        // Nothing changes when there is no art or no play/pause button.
        if (loadedImage != null && playPauseFloating != null)
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(Palette.from(loadedImage).generate().getDarkMutedColor(Color.parseColor("#403f4d"))));
    }
}
