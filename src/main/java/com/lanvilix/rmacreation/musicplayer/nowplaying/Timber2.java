/*
 * Inflates its now playing layout, registers for music state changes and binds the song views
 * through the base fragment. When album art arrives, it colours the whole fragment background from
 * the art.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilix.rmacreation.musicplayer.R;

/**
 * Now playing whose background takes the dark vibrant colour of the album art.
 */
public class Timber2 extends BaseNowplayingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timber2, container, false);
        setMusicStateListener();
        setSongDetails(rootView);
        return rootView;
    }

    @Override
    public void doAlbumArtStuff(Bitmap loadedImage) {
        // Without art the background keeps its last colour; when the art has no dark vibrant
        // swatch, Palette returns the fixed fallback.
        if (loadedImage != null)
            getView().setBackgroundColor(Palette.from(loadedImage).generate().getDarkVibrantColor(Color.parseColor("#FF202638")));
    }
}
