/*
 * Lets the user pick one of six now-playing layouts by tapping its preview image; the chosen
 * position, 0 to 5, is saved through PreferencesUtility.setNowPlayingIndex and mirrored by six
 * radio buttons. onCreate sets up the layout, the toolbar, a banner ad and an interstitial ad,
 * then calls initEverything. initEverything loads the previews with Glide, reveals them after a
 * one-second delay, checks the button for the stored index and wires the tap listeners. Leaving,
 * whether by the toolbar up arrow or by back, goes through onBackPressed, which may show the
 * interstitial before calling NavigationUtils.navigateToMain and finish.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class NowPlayingTheme extends AppCompatActivity {

    /**
     * Banner ad found in the layout; onPause and onResume pause and resume it, and both null-check
     * it before use.
     */
    private AdView adView;
    /**
     * Created in onCreate, which runs before onBackPressed can read it; onBackPressed decides from
     * its loaded state whether to show the ad first.
     */
    private InterstitialAd interstitialAd;
    /**
     * Both the source of the initial radio selection and the store that each preview tap writes
     * to.
     */
    PreferencesUtility mPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_playing_theme);

        Helpers.applyFullscreen(this);
        // Translucent status is requested only on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Helpers.setTranslucentStatus(this);
        }

        // The interstitial gets its ad unit id here, and its load is requested at the end of
        // onCreate.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mPreferences = PreferencesUtility.getInstance(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Helpers.setStatusBarMargin(this, toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // An empty title leaves the toolbar showing only the up arrow.
            getSupportActionBar().setTitle("");
        }

        adView = (AdView) findViewById(R.id.adview);
        // The request is final so the delayed Runnable below can capture it.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Helpers.getAdTestDeviceId())
                .build();

        // The banner load is deferred by 500 ms on a Handler for the current thread rather than
        // run during onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
            }
        }, 500);

        // Must run after setContentView, because it looks up views by id.
        initEverything();

        Helpers.finishMainActivity();

        if (!interstitialAd.isLoaded()) {
            Helpers.loadInterstitialOne(interstitialAd);
        }
    }

    private void initEverything() {

        // The views are final so the delayed Runnable and the click listeners can capture them.
        final ImageView timber1, timber2, timber3, timber4, timber5, timber6;

        timber1 = (ImageView) findViewById(R.id.np_timber_1);
        timber2 = (ImageView) findViewById(R.id.np_timber_2);
        timber3 = (ImageView) findViewById(R.id.np_timber_3);
        timber4 = (ImageView) findViewById(R.id.np_timber_4);
        timber5 = (ImageView) findViewById(R.id.np_timber_5);
        timber6 = (ImageView) findViewById(R.id.np_timber_6);

        final RadioButton rb_timber1, rb_timber2, rb_timber3, rb_timber4, rb_timber5, rb_timber6;

        rb_timber1 = (RadioButton) findViewById(R.id.rb_timber_1);
        rb_timber2 = (RadioButton) findViewById(R.id.rb_timber_2);
        rb_timber3 = (RadioButton) findViewById(R.id.rb_timber_3);
        rb_timber4 = (RadioButton) findViewById(R.id.rb_timber_4);
        rb_timber5 = (RadioButton) findViewById(R.id.rb_timber_5);
        rb_timber6 = (RadioButton) findViewById(R.id.rb_timber_6);

        // Each preview is loaded from its drawable with DiskCacheStrategy.ALL, so Glide caches on
        // disk both the decoded source and the resized result for later visits.
        Glide.with(this)
                .load(R.drawable.player_1)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(timber1);

        Glide.with(this)
                .load(R.drawable.player_2)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(timber2);

        Glide.with(this)
                .load(R.drawable.player_3)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(timber3);

        Glide.with(this)
                .load(R.drawable.player_4)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(timber4);

        Glide.with(this)
                .load(R.drawable.player_5)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(timber5);

        Glide.with(this)
                .load(R.drawable.player_6)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(timber6);

        final RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.np_progress_l);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.np_progress);

        // After a fixed 1000 ms the spinner and its container are hidden and all six previews are
        // made visible. The delay is not tied to Glide finishing, so a slow load can still reveal
        // an empty image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                timber1.setVisibility(View.VISIBLE);
                timber2.setVisibility(View.VISIBLE);
                timber3.setVisibility(View.VISIBLE);
                timber4.setVisibility(View.VISIBLE);
                timber5.setVisibility(View.VISIBLE);
                timber6.setVisibility(View.VISIBLE);
            }
        }, 1000);

        // Maps the stored index to its button, for example 3 checks rb_timber4. A value outside 0
        // to 5 matches no branch and leaves every button unchecked. Each branch calls
        // getNowPlayingIndex again instead of reading it once.
        if (mPreferences.getNowPlayingIndex() == 0) {
            rb_timber1.setChecked(true);
        } else if (mPreferences.getNowPlayingIndex() == 1) {
            rb_timber2.setChecked(true);
        } else if (mPreferences.getNowPlayingIndex() == 2) {
            rb_timber3.setChecked(true);
        } else if (mPreferences.getNowPlayingIndex() == 3) {
            rb_timber4.setChecked(true);
        } else if (mPreferences.getNowPlayingIndex() == 4) {
            rb_timber5.setChecked(true);
        } else if (mPreferences.getNowPlayingIndex() == 5) {
            rb_timber6.setChecked(true);
        }

        // Each listener saves its own index, then checks its own button and unchecks the other
        // five by hand, so exactly one stays checked. For example, tapping the third image stores
        // 2 and leaves only rb_timber3 checked. The radio buttons have no listeners here, so the
        // taps on the images are what save the choice.
        timber1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.setNowPlayingIndex(0);
                rb_timber1.setChecked(true);
                rb_timber2.setChecked(false);
                rb_timber3.setChecked(false);
                rb_timber4.setChecked(false);
                rb_timber5.setChecked(false);
                rb_timber6.setChecked(false);
            }
        });

        timber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.setNowPlayingIndex(1);
                rb_timber2.setChecked(true);
                rb_timber1.setChecked(false);
                rb_timber3.setChecked(false);
                rb_timber4.setChecked(false);
                rb_timber5.setChecked(false);
                rb_timber6.setChecked(false);
            }
        });

        timber3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.setNowPlayingIndex(2);
                rb_timber3.setChecked(true);
                rb_timber1.setChecked(false);
                rb_timber2.setChecked(false);
                rb_timber4.setChecked(false);
                rb_timber5.setChecked(false);
                rb_timber6.setChecked(false);
            }
        });

        timber4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.setNowPlayingIndex(3);
                rb_timber4.setChecked(true);
                rb_timber1.setChecked(false);
                rb_timber2.setChecked(false);
                rb_timber3.setChecked(false);
                rb_timber5.setChecked(false);
                rb_timber6.setChecked(false);
            }
        });

        timber5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.setNowPlayingIndex(4);
                rb_timber5.setChecked(true);
                rb_timber1.setChecked(false);
                rb_timber2.setChecked(false);
                rb_timber3.setChecked(false);
                rb_timber4.setChecked(false);
                rb_timber6.setChecked(false);
            }
        });

        timber6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPreferences.setNowPlayingIndex(5);
                rb_timber6.setChecked(true);
                rb_timber1.setChecked(false);
                rb_timber2.setChecked(false);
                rb_timber3.setChecked(false);
                rb_timber4.setChecked(false);
                rb_timber5.setChecked(false);
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed so it gets the same interstitial
        // and navigation handling. Control then falls through to super, and its result is returned
        // for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The null check skips pausing if the ad view lookup found nothing.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    public void onBackPressed() {
        // If the interstitial is ready it is shown first, and navigation waits for onAdClosed. The
        // listener is attached after show(), and it navigates from NowPlayingTheme.this because
        // inside the anonymous class this is the listener. Otherwise the app navigates at once.
        // Both paths call finish, so this activity does not remain on the back stack.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    NavigationUtils.navigateToMain(NowPlayingTheme.this);
                    finish();
                }
            });
        } else {
            NavigationUtils.navigateToMain(this);
            finish();
        }
    }
}
