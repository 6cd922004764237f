/*
 * Shows a now-playing screen whose background is a blurred copy of the album art, drawn in a
 * moving view behind a sliding-up panel. onCreateView inflates the layout, keeps the panel and the
 * background view in fields, wires the volume button and takes over the back key. Each
 * doAlbumArtStuff call starts a setBlurredAlbumArt task that blurs the bitmap on a worker thread,
 * then sets the result on the UI thread, crossfading from the current image. onCreateView must run
 * first, because both the key listener and the task read the fields it assigns.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.ImageUtils;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class Timber5 extends BaseNowplayingFragment {
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private KenBurnsView mBlurredArtMoving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_timber5, container, false);
        setMusicStateListener();
        setSongDetails(rootView);
        slidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        mBlurredArtMoving = (KenBurnsView) (rootView.findViewById(R.id.blurred_art_moving));
        ImageView maskView = (ImageView) rootView.findViewById(R.id.album_art_mask);
        Helpers.setStatusBarMargin(getActivity(), maskView);
        ImageView vol = (ImageView) rootView.findViewById(R.id.tim4_vol);
        vol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlVolume();
            }
        });
        // Called after the panel field is set, because the key listener reads slidingUpPanelLayout
        // on every back press.
        initBackPress(rootView);
        return rootView;
    }

    private void initBackPress(View rootView) {
        // The root must be focusable in touch mode and hold focus, or key events never reach the
        // OnKeyListener set below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so the matching ACTION_UP falls through to false
                // and one press acts once, not twice.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Any panel state other than COLLAPSED, such as expanded or anchored, is
                        // collapsed first, so the host activity finishes only on a press made
                        // while the panel is already collapsed.
                        if (slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED)
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        else
                            getActivity().finish();
                        // Consuming the event stops the default back handling from also running.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void doAlbumArtStuff(final Bitmap loadedImage) {
        // Every call makes a new task, since an AsyncTask instance can be executed only once.
        setBlurredAlbumArt blurredAlbumArt = new setBlurredAlbumArt();
        blurredAlbumArt.execute(loadedImage);
    }

    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            // Stays null if blurring throws, and onPostExecute then skips the update, leaving the
            // current background as it is.
            Drawable bitmapDrawable = null;
            try {
                // Runs off the UI thread so the blur does not stall drawing, and uses only the
                // first bitmap passed to execute.
                bitmapDrawable = ImageUtils.createBlurredImageFromBitmap(loadedImage[0], getActivity(), 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmapDrawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // The first image is set directly; after that, the view's current drawable and the
                // new one become the two layers of a TransitionDrawable that fades between them
                // over 200 ms, so the next crossfade starts from that whole TransitionDrawable.
                if (mBlurredArtMoving.getDrawable() != null) {
                    Drawable[] drawableArray = new Drawable[2];
                    drawableArray[0] = mBlurredArtMoving.getDrawable();
                    drawableArray[1] = result;
                    TransitionDrawable td = new TransitionDrawable(drawableArray);
                    mBlurredArtMoving.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    mBlurredArtMoving.setImageDrawable(result);
                }
            }
        }
    }
}
