/*
 * Builds a now-playing screen whose play button and controls swap with a reveal effect, with a
 * sliding detail panel and album art tinted from the current cover. onCreateView inflates and
 * binds the views, puts the FAB reveal layout in the state that matches playback, and wires swipe,
 * panel and back-key handling. Each album-art update goes through doAlbumArtStuff, which tints the
 * controls and may start performReveal. performReveal alternates a circular reveal between two
 * detail masks, tracked by isOpen, and colours them through setColor. A static call counter that
 * resets after one second limits the reveal to one per burst of updates.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.listeners.MusicStateListener;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.truizlop.fabreveallayout.FABRevealLayout;

public class Timber3 extends BaseNowplayingFragment implements MusicStateListener, View.OnClickListener {
    private FABRevealLayout fabRevealLayout;
    private FrameLayout detailMask, detailMask2;
    /**
     * True after performReveal last revealed detailMask and false after it revealed detailMask2.
     * onCreateView reads it to choose which mask starts visible.
     */
    private boolean isOpen;
    SlidingUpPanelLayout spLayout;
    LinearLayout detailLayout;
    RelativeLayout mainView, toolbar;
    CoordinatorLayout npMain;
    CardView dragViewLayout, seekBarCard;
    FloatingActionButton playPauseFab;
    ImageView albumArtMask;

    /**
     * Static, so every Timber3 instance shares the same count. doAlbumArtStuff raises it, and a
     * delayed runnable clears it.
     */
    static int albumArtCalls = 0;
    private boolean duetoplaypause = false;
    TextView songStartTime, songDuration;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_timber3, container, false);
        setSongDetails(rootView);

        toolbar = (RelativeLayout) rootView.findViewById(R.id.tim4_toolbar);

        albumArtMask = (ImageView) rootView.findViewById(R.id.album_art_mask);
        Helpers.setStatusBarMargin(getActivity(), albumArtMask);

        fabRevealLayout = (FABRevealLayout) rootView.findViewById(R.id.fab_reveal_layout);
        mainView = (RelativeLayout) rootView.findViewById(R.id.main_view);

        playPauseFab = (FloatingActionButton) rootView.findViewById(R.id.playpausefloating_right);

        // Playing shows the secondary view with the controls. Paused shows the main view with the
        // play FAB.
        if (MusicPlayer.isPlaying()) {
            fabRevealLayout.revealSecondaryView();
        } else {
            fabRevealLayout.revealMainView();
        }
        playPauseFab.setImageResource(R.drawable.btn_playback_play);
        playPauseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only acts while playback is stopped. It starts playback and moves to the
                // secondary view, then re-registers the listener and refreshes the details and
                // drawables so the controls match the new state.
                if (MusicPlayer.isPlaying()) {
                } else {
                    MusicPlayer.playOrPause();
                    fabRevealLayout.revealSecondaryView();
                    setMusicStateListener();
                    updateSongDetails();
                    notifyPlayingDrawableChange();
                    playPauseFab.setImageResource(R.drawable.btn_playback_play);
                    // Playback has just started, so the floating button switches to the pause
                    // icon.
                    playPauseFloating.setImageResource(R.drawable.ic_pause_white_36dp);
                }

            }
        });
        Typeface.createFromAsset(getActivity().getAssets(), "test.ttf");
        Typeface italicTypeface = Typeface.createFromAsset(getActivity().getAssets(), "italic.otf");
        detailLayout = (LinearLayout) rootView.findViewById(R.id.detailView);
        detailMask = (FrameLayout) rootView.findViewById(R.id.detail_mask);
        detailMask2 = (FrameLayout) rootView.findViewById(R.id.detail_mask2);
        dragViewLayout = (CardView) rootView.findViewById(R.id.dragView);
        spLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);

        seekBarCard = (CardView) rootView.findViewById(R.id.card_seekbar);
        // The visible mask has to match isOpen because performReveal checks detailMask's
        // visibility to pick which mask to reveal next.
        if (isOpen) {
            detailMask.setVisibility(View.VISIBLE);
            detailMask2.setVisibility(View.GONE);
        } else {
            detailMask.setVisibility(View.GONE);
            detailMask2.setVisibility(View.VISIBLE);
        }
        // findViewById returns null when an id is absent from the inflated layout, so each of
        // these optional views is checked before it is styled.
        if (seekBarCard != null) {
            seekBarCard.setCardElevation(0);
        }
        npMain = (CoordinatorLayout) rootView.findViewById(R.id.np_main);
        songStartTime = (TextView) rootView.findViewById(R.id.song_elapsed_time);
        songDuration = (TextView) rootView.findViewById(R.id.song_duration);
        if (songalbum != null) {
            songalbum.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (songStartTime != null) {
            songStartTime.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (songDuration != null) {
            songDuration.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (songTitleFab != null) {
            songTitleFab.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (songAlbumFab != null) {
            songAlbumFab.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (songartist != null) {
            songartist.setTypeface(italicTypeface);
        }
        if (songTitleFab != null) {
            songTitleFab.setTypeface(italicTypeface);
        }
        if (songAlbumFab != null) {
            songAlbumFab.setTypeface(italicTypeface);
        }

        // Either swipe calls the inherited swipe handler and then shows the secondary view with
        // the controls.
        albumart.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            public void onSwipeRight() {
                swipeRight();
                fabRevealLayout.revealSecondaryView();
            }

            public void onSwipeLeft() {
                swipeLeft();
                fabRevealLayout.revealSecondaryView();
            }
        });

        spLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Only the state-change callback does anything here. The slide callback and the fade-click
        // listener above are empty.
        spLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Any move out of EXPANDED forces the panel back to COLLAPSED. The FAB view is
                // then resynced to playback, as it is in onCreateView.
                if (previousState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    spLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    if (MusicPlayer.isPlaying()) {
                        fabRevealLayout.revealSecondaryView();
                    } else {
                        fabRevealLayout.revealMainView();
                    }
                }
            }
        });

        // A view-level key listener only receives key events while its view has focus. The view is
        // made focusable in touch mode and given focus for that reason.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so each back press acts once and not also on
                // release. Returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    // An open or dragging panel is collapsed first. Only a back press on an
                    // already collapsed panel finishes the activity.
                    if (spLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                        spLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

                        if (MusicPlayer.isPlaying()) {
                            fabRevealLayout.revealSecondaryView();
                        } else {
                            fabRevealLayout.revealMainView();
                        }
                    } else {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
        setMusicStateListener();
        return rootView;

    }

    @Override
    public void doAlbumArtStuff(final Bitmap albumArtBitmap) {
        albumArtCalls++;
        // Only the first call within the reset window below triggers the reveal animation
        if (detailLayout.isAttachedToWindow() && detailMask.isAttachedToWindow() && detailMask2.isAttachedToWindow()) {
            if (albumArtCalls == 1) {
                performReveal(albumArtBitmap);
            }
        }
        // Each call posts its own reset one second later. For example, calls at 0, 200 and 900 ms
        // count 1, 2 and 3, so only the first one reveals. The reset posted at 0 ms fires at 1000
        // ms, so a call at 1100 ms counts 1 again and reveals.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                albumArtCalls = 0;
            }
        }, 1000);


        // A null bitmap leaves the existing tints unchanged. Each tint comes from a synchronous
        // palette pass and falls back to the given colour when the cover has no dark muted swatch.
        if (albumArtBitmap!=null) {
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(Palette.from(albumArtBitmap)
                    .generate().getDarkMutedColor(Color.parseColor("#403f4d"))));
            playPauseFab.setBackgroundTintList(ColorStateList.valueOf(Palette.from(albumArtBitmap)
                    .generate().getDarkMutedColor(Color.parseColor("#403f4d"))));
            dragViewLayout.setCardBackgroundColor(Palette.from(albumArtBitmap)
                    .generate().getDarkMutedColor(Color.parseColor("#403f4d")));
        }

    }

    /**
     * Each call reveals whichever mask is hidden and hides the other, so successive calls
     * alternate between detailMask and detailMask2.
     */
    private void performReveal(final Bitmap albumArtBitmap) {
        int cx, cy, finalRadius;
        if (detailMask.getVisibility() != View.VISIBLE) {
            cx = detailLayout.getRight();
            cy = detailLayout.getBottom();

            // The radius is the diagonal of detailLayout, so a circle grown from one corner covers
            // the whole area. For example, a 300 by 400 layout gives hypot = 500.
            finalRadius = (int) Math.hypot(detailLayout.getWidth(), detailLayout.getHeight());

            Animator anim = ViewAnimationUtils.createCircularReveal(detailMask, cx, cy, 0, finalRadius);

            // The mask is made visible as the animator starts, so the reveal shows it. Its sibling
            // is hidden at the same moment.
            detailMask.setVisibility(View.VISIBLE);
            detailMask2.setVisibility(View.GONE);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Colouring starts when the animation begins, so the new colours grow in with
                    // the reveal. The remaining listener callbacks are empty.
                    setColor(albumArtBitmap);

                }

                @Override
                public void onAnimationEnd(Animator animation) {


                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.start();
            // This records which mask is now showing, for the next fragment instance's
            // onCreateView.
            isOpen = true;

        } else {
            cx = detailLayout.getRight();
            cy = detailLayout.getBottom();

            finalRadius = (int) Math.hypot(detailLayout.getWidth(), detailLayout.getHeight());

            // This mirrors the branch above but reveals detailMask2 and clears isOpen.
            Animator anim = ViewAnimationUtils.createCircularReveal(detailMask2, cx, cy, 0, finalRadius);
            detailMask2.setVisibility(View.VISIBLE);
            detailMask.setVisibility(View.GONE);

            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setColor(albumArtBitmap);
                }

                @Override
                public void onAnimationEnd(Animator animation) {


                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            anim.start();
            isOpen = false;
        }
    }

    /**
     * Does nothing for a null bitmap. Otherwise the palette is generated asynchronously, and both
     * masks and the main view are coloured in onGenerated.
     */
    private void setColor(final Bitmap albumArtBitmap) {
        if (albumArtBitmap != null) {
            Palette.from(albumArtBitmap)
                    .generate(new Palette.PaletteAsyncListener() {
                        public void onGenerated(Palette palette) {
                            // When the cover has a dark vibrant swatch, its RGB colours both masks
                            // and the main view. The seek-bar card then runs a second, synchronous
                            // palette pass that has its own fallback colour.
                            Palette.Swatch vibrant = palette.getDarkVibrantSwatch();
                            if (vibrant != null) {
                                detailMask.setBackgroundColor(vibrant.getRgb());
                                detailMask2.setBackgroundColor(vibrant.getRgb());
                                mainView.setBackgroundColor(vibrant.getRgb());
                                if (seekBarCard!=null) {
                                    seekBarCard.setCardBackgroundColor(Palette.from(albumArtBitmap)
                                            .generate().getDarkVibrantColor(Color.parseColor("#FF5D4037")));
                                }
                            } else {

                                // Without that swatch, fixed colours are used: one shared by both
                                // masks, another for the main view, and a translucent one for the
                                // seek-bar card.
                                detailMask.setBackgroundColor(Color.parseColor("#FFC2185B"));
                                detailMask2.setBackgroundColor(Color.parseColor("#FFC2185B"));
                                mainView.setBackgroundColor(Color.parseColor("#FF202638"));
                                if (seekBarCard!=null) {
                                    seekBarCard.setCardBackgroundColor(Color.parseColor("#33000000"));

                                }
                            }
                        }
                    });
        }
    }

}
