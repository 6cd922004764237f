/*
 * Hosts the music library screen: a fragment container for the library, queue, album and artist
 * views, plus a sliding side menu whose background is a blurred image and whose list opens the
 * app's other screens. onCreate wires the views and fills navigationMap, which loadEverything uses
 * to turn the launching intent's action into a fragment; on Marshmallow and later this waits until
 * storage permission is settled. On first run, delayed Handler posts keep the side menu hidden
 * behind a progress dialog until the background is ready. onResume seeds the first-run background
 * and the equalizer presets. onBackPressed may show a rating dialog or rotate the stored
 * background through performBgChange, which copies drawables to files with getSdPath.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.MyRateDialog.FiveStarsDialog;
import com.lanvilix.rmacreation.musicplayer.MyRateDialog.NegativeReviewListener;
import com.lanvilix.rmacreation.musicplayer.MyRateDialog.ReviewListener;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.adapters.DrawerListAdapter;
import com.lanvilix.rmacreation.musicplayer.dialogs.IosAlertDialog;
import com.lanvilix.rmacreation.musicplayer.equalizer.EqPreset;
import com.lanvilix.rmacreation.musicplayer.equalizer.PresetDatabaseHandler;
import com.lanvilix.rmacreation.musicplayer.fragments.AlbumDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.ArtistDetailFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.MainFragment;
import com.lanvilix.rmacreation.musicplayer.fragments.QueueFragment;
import com.lanvilix.rmacreation.musicplayer.nowplaying.SongListActivity;
import com.lanvilix.rmacreation.musicplayer.permissions.MpPer;
import com.lanvilix.rmacreation.musicplayer.permissions.PermissionCallback;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.ImageUtils;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.lanvilix.rmacreation.musicplayer.widgets.SlideSideMenuTransitionLayout;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syd.oden.circleprogressdialog.core.CircleProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Besides side menu list clicks, it receives the rating callbacks onNegativeReview and onReview
 * from the FiveStarsDialog built in onBackPressed.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, NegativeReviewListener, ReviewListener{

    /**
     * Assigned only to this, in onCreate and onResume, and read through getInstance. It therefore
     * refers to the most recently created or resumed MainActivity, and it is null until the first
     * onCreate.
     */
    private static MainActivity sMainActivity;
    /**
     * The launching intent's action, read once in onCreate. It is the key looked up in
     * navigationMap and is also compared with ACTION_VIEW to play an opened file.
     */
    String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getInstance already returns this activity while the base
        // class runs its own setup.
        sMainActivity = this;

        action = getIntent().getAction();
        super.onCreate(savedInstanceState);
        // Sets the transition animation for entering this activity; onPause applies the same pair
        // when leaving.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        setContentView(R.layout.activity_main);
        Helpers.applyFullscreen(this);
        mPreferences = PreferencesUtility.getInstance(this);
        // A private preferences file separate from PreferencesUtility, used here only for the
        // "firstrun" flag that checkFirstRun reads and clears.
        prefs = getSharedPreferences("com.lanvilix.rmacreation.musicplayer", Context.MODE_PRIVATE);
        // Handler for the equalizer preset table; createAutoPresets fills it in the background on
        // the first qualifying resume.
        presetDatabaseHandler = new PresetDatabaseHandler(this);
        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        drawerLayout = (SlideSideMenuTransitionLayout) findViewById(R.id.drawerlayout);
        drawerArt = (KenBurnsView) findViewById(R.id.drawer_art);
        // On first run the drawer stays hidden until the blurred background is ready. This branch
        // only shows the progress dialog on SDK 22 and lower. On SDK 23 and up the same dialog is
        // shown from loadEverything, once storage permission is settled.
        if(mPreferences.getFirstRunValue()) {
            drawerLayout.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                progressDialog = new CircleProgressDialog(this);

                progressDialog.setCancelable(false);
                progressDialog.setText("Applying Background...");
                progressDialog.setTextColor(Color.WHITE);
                progressDialog.showDialog();
                // After 3000 ms the blurred background is loaded into drawerArt, and after another
                // 1200 ms the menu is shown and animated. On first run the menu therefore appears
                // about 4.2 s after onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                // SET UP BACKGROUND ON DRAWER
                mPreferences.loadPrefOnlyBlur(MainActivity.this, drawerArt, 6.0f);
                // The reveal is scheduled only if the dialog is still showing at this point; if it
                // was dismissed earlier, the side menu stays invisible.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drawerLayout.setVisibility(View.VISIBLE);
                            Helpers.animate(drawerLayout, MainActivity.this);
                        }
                    }, 1200);
                }
                    }
                }, 3000);
            }
        }else if (!mPreferences.getFirstRunValue()) {
            // Returning users skip the dialog: the blur loads at once and the menu is revealed
            // 1200 ms later.
            drawerLayout.setVisibility(View.INVISIBLE);
            // SET UP BACKGROUND ON DRAWER
            mPreferences.loadPrefOnlyBlur(this, drawerArt, 6.0f);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.setVisibility(View.VISIBLE);
                    Helpers.animate(drawerLayout, MainActivity.this);
                }
            }, 1200);
        }

        drawerView = findViewById(R.id.drawer_view);
        Helpers.setStatusBarMargin(this, drawerView);

        // Keys are intent action strings. loadEverything runs the matching runnable, and a null or
        // unknown action falls back to navigateLibrary because HashMap.get returns null for it.
        navigationMap.put("navigate_library", navigateLibrary);
        navigationMap.put("navigate_nowplaying", navigateNowplaying);
        navigationMap.put("navigate_album", navigateAlbum);
        navigationMap.put("navigate_artist", navigateArtist);
        navigationMap.put("navigate_queue", navigateQueue);

        // Order matters: DrawerListAdapter pairs each title with the drawer_icons entry at the
        // same index, so both lists hold ten entries in the same order. onItemClick matches these
        // exact titles, ignoring case, so renaming one means changing its branch there too.
        navigation_items = new ArrayList<>();
        navigation_items.add("Library");
        navigation_items.add("Ringtone Cutter");
        navigation_items.add("Now Playing");
        navigation_items.add("Playing Queue List");

        navigation_items.add("Themes");
        navigation_items.add("Playing Screen Appearance");
        navigation_items.add("Settings");

        navigation_items.add("Sleep Timer");
        navigation_items.add("More Apps");
        navigation_items.add("About");

        drawerListAdapter = new DrawerListAdapter(this, navigation_items, drawer_icons);
        lv_drawer.setAdapter(drawerListAdapter);
        lv_drawer.setOnItemClickListener(this);

        blurSwitch = (SwitchButton) findViewById(R.id.drawer_blur_switch);
        blurText = (TextView) findViewById(R.id.blur_text);
        // When the switch or its label is missing from the layout, setUPBlur is skipped and no
        // switch listener is installed.
        if (blurSwitch != null && blurText != null) {
            // The stored state is shown before setUPBlur attaches its listener, so this initial
            // setChecked does not reach the toggle handler.
            blurSwitch.setChecked(mPreferences.getDrawerBlurSwitchValue());
            setUPBlur();
        }

        // This first listener shows the list on open and hides it on close. setUPBlur passes a
        // different listener to the same setter when the blur switch is toggled.
        drawerLayout.setSideMenuStateListener(new SlideSideMenuTransitionLayout.SlideSideMenuStateListener() {
            @Override
            public void onSideMenuOpened() {
                // delay showing the drawer contents till the animation has mostly completed
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv_drawer.setVisibility(View.VISIBLE);
                        // animate plays the list animation only when the animation preference is
                        // on.
                        animate(lv_drawer);
                    }
                }, 100);
            }

            @Override
            public void onSideMenuClosed() {
                // hide the content when closed
                lv_drawer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSideMenuFirstReveal() {}

        });

        // Header views filled by setDetailsToHeader, which null-checks them, so layouts without
        // these ids are tolerated.
        albumart = (ImageView) findViewById(R.id.album_art);
        songtitle = (TextView) findViewById(R.id.song_title);
        songartist = (TextView) findViewById(R.id.song_artist);

        // On Marshmallow and later, the fragment is placed only once storage access is settled.
        // Earlier versions grant permissions at install time and load straight away.
        if (TimberUtils.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }

        // In case we were opened with a file to view, play it
        if (Intent.ACTION_VIEW.equals(action)) {
            // Runs 350 ms after onCreate: it clears the queue, opens the file at the path of the
            // intent's data URI, toggles playback with playOrPause and then shows Now Playing over
            // the library. An ACTION_VIEW intent must carry data here, since getData is
            // dereferenced directly.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    MusicPlayer.clearQueue();
                    MusicPlayer.openFile(getIntent().getData().getPath());
                    MusicPlayer.playOrPause();
                    navigateNowplaying.run();
                }
            }, 350);

        }
    }

    /**
     * Places the initial fragment and, on SDK 23 and later during first run, shows the background
     * progress dialog. It is called directly from onCreate before Marshmallow, and otherwise from
     * checkPermissionAndThenLoad or permissionReadstorageCallback once storage access is
     * available.
     */
    private void loadEverything() {


        // Example: an intent with action "navigate_queue" yields navigateQueue, while the
        // launcher's MAIN action has no entry and so yields the library.
        Runnable navigation = navigationMap.get(action);
        if (navigation != null) {
            navigation.run();
        } else {
            // If a specific navigation wasn't requested, navigate to the library
            navigateLibrary.run();
        }

        /* Load background of drawer before displaying it
            Applying to views on this screen */

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Mirrors the pre-Marshmallow branch in onCreate, except that here the menu reveal is
            // scheduled whether or not the dialog was still showing.
            if (mPreferences.getFirstRunValue()) {
                drawerLayout.setVisibility(View.INVISIBLE);

                progressDialog = new CircleProgressDialog(this);

                progressDialog.setCancelable(false);
                progressDialog.setText("Applying Background...");
                progressDialog.setTextColor(Color.WHITE);
                progressDialog.showDialog();

                // Same timing as onCreate: the blur is applied after 3000 ms and the menu is shown
                // 1200 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // SET UP BACKGROUND ON DRAWER
                        mPreferences.loadPrefOnlyBlur(MainActivity.this, drawerArt, 6.0f);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawerLayout.setVisibility(View.VISIBLE);
                                Helpers.animate(drawerLayout, MainActivity.this);
                            }
                        }, 1200);
                    }
                }, 3000);

            }
        }
    }

    /**
     * Settles storage permission in one of three ways. If it is already granted, loading starts at
     * once. If Android asks for a rationale, a dialog explains first and its OK button sends the
     * request. Otherwise the request goes out directly. Both request paths ask for storage and
     * audio recording together and report to permissionReadstorageCallback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionAndThenLoad() {

        // Only storage is needed to load; audio recording is requested alongside it but is not
        // checked here.
        if(MpPer.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //Now directly perform action of Reading storage and getting data

            loadEverything();
            return;
        }
        else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {

            IosAlertDialog iosAlertDialog = new IosAlertDialog(this);
            iosAlertDialog.setTitle("Please Grant Permissions");
            iosAlertDialog.setMsg("Stylo needs to read external storage to display songs on your device.");
            // The No button has no listener, so choosing it does not call loadEverything from
            // here.
            iosAlertDialog.setRightButton("No", null);
            iosAlertDialog.setLeftButton("OK", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MpPer.askForPermission(MainActivity.this, new String[]{Manifest.permission
                            .READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, permissionReadstorageCallback);
                }
            });
            iosAlertDialog.show();

            return;
        }

        MpPer.askForPermission(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                permissionReadstorageCallback);

    }

    /**
     * Result handler for both permission requests. A refusal still loads when storage was granted,
     * which covers the case where only audio recording was denied; without storage the activity
     * finishes.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {


            loadEverything();
        }

        @Override
        public void permissionRefused() {
            //On refusal, lets check if some permissions were granted earlier and continue
            if (MpPer.hasPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                loadEverything();
            } else {
                finish();
            }
        }
    };

    /**
     * Returns the latest created or resumed instance, or null if none has been created yet.
     */
    public static MainActivity getInstance() {
        return sMainActivity;
    }


    /**
     * Wrapper around the app's stored settings. It is set in onCreate and read throughout,
     * including from delayed and background callbacks.
     */
    PreferencesUtility mPreferences;
    TextView songtitle, songartist;
    ImageView albumart;
    KenBurnsView drawerArt;
    SlideSideMenuTransitionLayout drawerLayout;
    TextView blurText;
    /**
     * Set in onCreate and used only for the "firstrun" flag.
     */
    SharedPreferences prefs = null;
    PresetDatabaseHandler presetDatabaseHandler;
    private SwitchButton blurSwitch;
    /**
     * Shared by the first-run background dialog and the blur toggle dialogs; each use creates a
     * fresh instance and overwrites this field.
     */
    private CircleProgressDialog progressDialog;
    /**
     * True between onPause and onResume. It is checked before tinting the status bar or creating
     * blur dialogs, so delayed work does not open dialogs on a paused screen.
     */
    private boolean isPaused;

    /**
     * Pending fragment navigation chosen in onItemClick, which takes and clears it before the
     * delayed run.
     */
    Runnable runnable;
    private ListView lv_drawer;
    ArrayList<String> navigation_items;
    private DrawerListAdapter drawerListAdapter;
    View drawerView;
    /**
     * Maps intent actions to the navigation runnables below; filled in onCreate and read by
     * loadEverything.
     */
    Map<String, Runnable> navigationMap = new HashMap<>();
    Handler navDrawerHandler = new Handler();

    /**
     * Replaces the container content with the library fragment without adding to the back stack,
     * so it becomes the root screen. commitAllowingStateLoss lets it run from delayed posts and
     * permission callbacks even after state was saved, where commit would throw
     * IllegalStateException.
     */
    Runnable navigateLibrary = new Runnable() {

        @Override
        public void run() {
            Fragment fragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
        }

    };
    /**
     * Added to the back stack, so Back returns to the fragment that was showing before the queue.
     */
    Runnable navigateQueue = new Runnable() {

        @Override
        public void run() {
            Fragment fragment = new QueueFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        }

    };
    /**
     * Places the library first, so leaving NowPlayingActivity lands on the library rather than on
     * an empty container.
     */
    Runnable navigateNowplaying = new Runnable() {

        @Override
        public void run() {

            navigateLibrary.run();
            startActivity(new Intent(MainActivity.this, NowPlayingActivity.class));

        }

    };

    /**
     * Requires the intent to carry extras; if the "album_id" key is missing, Bundle.getLong
     * returns its default of 0. The fragment is not added to the back stack.
     */
    Runnable navigateAlbum = new Runnable() {

        @Override
        public void run() {
            Fragment fragment = AlbumDetailFragment.newInstance(getIntent().getExtras().getLong("album_id"), false, null);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

    };

    /**
     * Same contract as navigateAlbum, reading "artist_id" instead.
     */
    Runnable navigateArtist = new Runnable() {

        @Override
        public void run() {
            Fragment fragment = ArtistDetailFragment.newInstance(getIntent().getExtras().getLong("artist_id"), false, null);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }

    };


    /**
     * One icon per drawer entry, index-aligned with navigation_items; add or move entries in both
     * together.
     */
    public static int[] drawer_icons = new int[]{
        R.drawable.home,
            R.drawable.cut,
            R.drawable.now_palying,
            R.drawable.queue,
            R.drawable.themes_red,
            R.drawable.playing_screen,
            R.drawable.settings,
            R.drawable.sleep_timer,
            R.drawable.more_apps,
            R.drawable.about
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated here; returning true still lets the options menu be
        // displayed.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * The Up/Home button opens the side menu on the library screen. Elsewhere it resets the status
     * bar tint and calls the base class's onBackPressed directly, which skips this class's rating
     * dialog and background rotation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                if (isNavigatingMain()) {
                    drawerLayout.openSideMenu();
                } else {
                    if (MainActivity.this != null && !isPaused) {
                        // "#35000000" is black at alpha 0x35, that is 53 of 255, about 21%
                        // opacity. The tint is skipped while paused.
                        Helpers.setStatusBarColor(MainActivity.this, Color.parseColor("#35000000"));
                    }
                    super.onBackPressed();

                }
                break;
            default:
                retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    /**
     * For fragments that need a plain back step: it goes back through the base implementation,
     * bypassing this class's onBackPressed logic, then restores the status bar tint if not paused.
     */
    public void fragmentSuperBack() {
        super.onBackPressed();
        if (MainActivity.this != null && !isPaused) {
            Helpers.setStatusBarColor(MainActivity.this, Color.parseColor("#35000000"));
        }
    }

    /**
     * Fills the header with the current track. Title and artist are written only when both are
     * known, so a track missing either keeps the previous text. Album art is loaded for the
     * current album id; resetViewBeforeLoading clears the old image first, and bcg_guiter is shown
     * if loading fails.
     */
    public void setDetailsToHeader() {

        if (albumart != null && songtitle != null && songartist != null) {

            final String name = MusicPlayer.getTrackName();
            final String artist = MusicPlayer.getArtistName();
            if (name != null && artist != null) {
                songtitle.setText(name);
                songartist.setText(artist);
            }
            String albumArtUri = TimberUtils.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString();

            if (albumArtUri != null) {
                ImageLoader.getInstance().displayImage(albumArtUri, albumart, new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable
                        .bcg_guiter).resetViewBeforeLoading(true).build());
            }
        }

    }

    @Override
    public void onMetaChanged() {
        // Refreshes the header after the base class has handled the metadata change.
        super.onMetaChanged();

        setDetailsToHeader();
    }

    @Override
    protected void onPause() {

        super.onPause();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        // Marks the screen as paused, so delayed callbacks skip status bar and dialog work until
        // onResume.
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registered on every resume, so getInstance points at the visible instance even after
        // another MainActivity was created.
        sMainActivity = this;
        isPaused = false;

        Helpers.setStatusBarColor(MainActivity.this, Color.parseColor("#35000000"));

        // Cleared on each resume, so an "ask later" choice only affects back presses until the
        // activity next resumes. While it is set, onBackPressed skips the rating dialog and
        // finishes.
        mPreferences.setaskLaterCalledValue(false);


        // First-run setup and preset creation need storage, so on Marshmallow and up they wait for
        // the permission. On SDK 22 and lower they run unconditionally.
        if (TimberUtils.isMarshmallow() && MpPer.hasPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            checkFirstRun();
            createAutoPresets();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkFirstRun();
            createAutoPresets();
        }
    }

    /**
     * Back is decided in this order. First comes the rating dialog, when the menu is closed, the
     * library is showing, rating is still enabled, "ask later" is not set and the app-open counter
     * is 3 or 5. Next, an open menu is closed. Next, after "ask later", the background is rotated
     * and the activity finishes. Otherwise a normal back step is followed by a rotation. Example:
     * counter 3 on the library screen shows the dialog and does nothing else for that press.
     */
    @Override
    public void onBackPressed() {
        // The counter checked here is the same app-open value that performBgChange advances, so
        // the dialog can only appear at the 3 and 5 steps of that cycle.
        if (!drawerLayout.isSideMenuOpen() && isNavigatingMain() &&
                mPreferences.showRate() && !mPreferences.askLaterCalled() &&
                (mPreferences.getAppOpenValue() == 3 || mPreferences.getAppOpenValue() == 5)) {


            // Colour, bound and forced mode are applied by FiveStarsDialog. The chosen rating
            // comes back through onNegativeReview or onReview, and both turn further rating
            // prompts off.
            FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, "feedback@mail.example");
            fiveStarsDialog.setRateText("If you Like the app, please " +
                    "support us by Rating it. it will only take couple of seconds..")
                    .setTitle("Rate Your Experience")
                    .setForceMode(true)
                    .setStarColor(Color.YELLOW)
                    .setUpperBound(3)
                    .setNegativeReviewListener(this)
                    .setReviewListener(this)
                    .showAfter(0);

                }

        else if(drawerLayout.isSideMenuOpen()){
            drawerLayout.closeSideMenu();
        } else if (mPreferences.askLaterCalled()) {
            performBgChange();
            finish();
        } else {
            if (MainActivity.this != null && !isPaused) {
                Helpers.setStatusBarColor(MainActivity.this, Color.parseColor("#35000000"));
            }
            // The rotation runs right after the base back step on the main thread, including its
            // file copy and compression.
            super.onBackPressed();
            performBgChange();
        }
    }

    /**
     * Advances an automatic background rotation when that setting is on and the stored background
     * value is not 99. Mode 0 cycles the bg_* drawables and mode 1 the gr_* drawables, keyed by
     * the app-open counter 1→2→3→4→5→0. Any other counter, 0 included, takes the last branch,
     * which sets the counter to 1. Each step copies a drawable to a file with getSdPath,
     * compresses it and stores a background value. Other modes change nothing.
     */
    private void performBgChange() {

        String sdpath = "";
        String EXACT_PATH = "";
        if (mPreferences.getAutoBgChangeValue()) {
            if(mPreferences.getBgModeValue() == 0  && (mPreferences.getBgValue() != 99)) {
                if (mPreferences.getAppOpenValue() == 1) {
                    // Example: counter 1 copies bg_one to "bg_1.jpeg", records that path,
                    // compresses it, stores background value 0 and moves the counter to 2, so the
                    // next call takes the bg_two branch.
                    sdpath = getSdPath(R.drawable.bg_one, "bg_1.jpeg");
                    EXACT_PATH = sdpath;
                    // Every mode 0 branch also saves the copied path under the key
                    // "IMGPATH_LABEL_99" in the default SharedPreferences; the mode 1 branches do
                    // not. apply writes asynchronously.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_" + 99, EXACT_PATH).apply();
                    ImageUtils.compressImage( EXACT_PATH, this);
                    mPreferences.setBgValue(0);
                    mPreferences.setAppOpenValue(2);
                } else if (mPreferences.getAppOpenValue() == 2) {
                    sdpath = getSdPath(R.drawable.bg_two, "bg_two.jpg");
                    EXACT_PATH = sdpath;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_" + 99, EXACT_PATH).apply();
                    ImageUtils.compressImage( EXACT_PATH, this);
                    mPreferences.setBgValue(1);
                    mPreferences.setAppOpenValue(3);
                } else if (mPreferences.getAppOpenValue() == 3) {
                    sdpath = getSdPath(R.drawable.bg_3, "bg_3.jpeg");
                    EXACT_PATH = sdpath;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_" + 99, EXACT_PATH).apply();
                    ImageUtils.compressImage( EXACT_PATH, this);
                    mPreferences.setBgValue(2);
                    mPreferences.setAppOpenValue(4);
                } else if (mPreferences.getAppOpenValue() == 4) {
                    sdpath = getSdPath(R.drawable.bg_four, "bg_4.jpeg");
                    EXACT_PATH = sdpath;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_" + 99, EXACT_PATH).apply();
                    ImageUtils.compressImage( EXACT_PATH, this);
                    mPreferences.setBgValue(3);
                    mPreferences.setAppOpenValue(5);
                } else if (mPreferences.getAppOpenValue() == 5) {
                    mPreferences.setBgValue(4);
                    mPreferences.setAppOpenValue(0);
                    sdpath = getSdPath(R.drawable.bg_5, "bg_5.jpeg");
                    EXACT_PATH = sdpath;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_" + 99, EXACT_PATH).apply();
                    ImageUtils.compressImage( EXACT_PATH, this);

                } else {
                    // Reached for counter 0 after the cycle wraps, or for any other value: copies
                    // bg_3, stores background value 1 and restarts the counter at 1.
                    sdpath = getSdPath(R.drawable.bg_3, "bg_3.jpeg");
                    EXACT_PATH = sdpath;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMGPATH_LABEL_" + 99, EXACT_PATH).apply();
                    ImageUtils.compressImage( EXACT_PATH, this);
                    mPreferences.setBgValue(1);
                    mPreferences.setAppOpenValue(1);
                }
            } else if(mPreferences.getBgModeValue() == 1  &&  (mPreferences.getBgValue() != 99)) {
                // Mode 1 stores background values 5 to 9, the same range that setUPBlur treats as
                // disabling the blur switch.
                if (mPreferences.getAppOpenValue() == 1) {
                    sdpath = getSdPath(R.drawable.gr_1, "bgr_1.jpg");
                    ImageUtils.compressImage( sdpath, this);
                    mPreferences.setBgValue(5);
                    mPreferences.setAppOpenValue(2);
                } else if (mPreferences.getAppOpenValue() == 2) {
                    sdpath = getSdPath(R.drawable.gr_2, "bgr_2.jpg");
                    ImageUtils.compressImage( sdpath, this);
                    mPreferences.setBgValue(6);
                    mPreferences.setAppOpenValue(3);
                } else if (mPreferences.getAppOpenValue() == 3) {
                    sdpath = getSdPath(R.drawable.gr_7, "bgr_3.jpg");
                    ImageUtils.compressImage( sdpath, this);
                    mPreferences.setBgValue(7);
                    mPreferences.setAppOpenValue(4);
                } else if (mPreferences.getAppOpenValue() == 4) {
                    sdpath = getSdPath(R.drawable.gr_8, "bgr_4.jpg");
                    ImageUtils.compressImage( sdpath, this);
                    mPreferences.setBgValue(8);
                    mPreferences.setAppOpenValue(5);
                } else if (mPreferences.getAppOpenValue() == 5) {
                    sdpath = getSdPath(R.drawable.gr_9, "bgr_5.jpg");
                    ImageUtils.compressImage( sdpath, this);
                    mPreferences.setBgValue(9);
                    mPreferences.setAppOpenValue(0);
                } else {
                    // Fallback for counter 0 or any other value: reuses gr_7 as "bgr_3.jpg",
                    // stores 5 and restarts the counter at 1.
                    sdpath = getSdPath(R.drawable.gr_7, "bgr_3.jpg");
                    ImageUtils.compressImage( sdpath, this);
                    mPreferences.setBgValue(5);
                    mPreferences.setAppOpenValue(1);
                }
            }
        }
    }

    /**
     * Forwards the results to MpPer, so it can complete the request issued from
     * checkPermissionAndThenLoad.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MpPer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs once, keyed on the private "firstrun" flag, which defaults to true. It copies bg_one to
     * a file, compresses it and stores background value 37. It then clears both this flag and the
     * first-run value in PreferencesUtility, so onCreate's first-run dialog branches are not taken
     * on later launches.
     */
    public void checkFirstRun() {
        if (prefs.getBoolean("firstrun", true)) {
            String sdpath = getSdPath(R.drawable.bg_one, "bg_1.jpeg");
            ImageUtils.compressImage( sdpath, this);
            mPreferences.setBgValue(37);
            prefs.edit().putBoolean("firstrun", false).apply();
            mPreferences.setFirstRunValue(false);
        }
    }

    private boolean isNavigatingMain() {
        // Null when the container is empty, in which case instanceof yields false.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return (current instanceof MainFragment);

    }

    /**
     * Registers a listener that calls onResume on whichever fragment is in the container after
     * each back stack change.
     */
    private void addBackstackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                getSupportFragmentManager().findFragmentById(R.id.fragment_container).onResume();
            }
        });
    }

    /**
     * Passes every result on to the fragment in the container. A fragment must be present there,
     * since findFragmentById returns null for an empty container.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Navigation drawer item Click
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // Entries are matched by their title text. Only Library is deferred through runnable;
        // every other entry opens its activity, dialog or store page immediately. The menu closes
        // 300 ms after any tap, and a deferred fragment swap runs at 350 ms, after the close has
        // started.
        if (navigation_items.get(position).equalsIgnoreCase("Library")) {
            runnable = navigateLibrary;

        }else if(navigation_items.get(position).equalsIgnoreCase("Ringtone Cutter")){
            startActivity(new Intent(this, RingdroidSelectActivity.class));
        } else if (navigation_items.get(position).equalsIgnoreCase("Now Playing")) {
            startActivity(new Intent(this, NowPlayingActivity.class));
        } else if (navigation_items.get(position).equalsIgnoreCase("Playing Queue List")) {
            startActivity(new Intent(this, SongListActivity.class));
        } else if(navigation_items.get(position).equalsIgnoreCase("Themes")) {
            startActivity(new Intent(this, ChangeTheme.class));

        }  else if(navigation_items.get(position).equalsIgnoreCase("Playing Screen Appearance")){
            startActivity(new Intent(this, NowPlayingTheme.class));
        }  else if(navigation_items.get(position).equalsIgnoreCase("Settings")){
            startActivity(new Intent(this, SettingsActivity.class));
        } else if(navigation_items.get(position).equalsIgnoreCase("Sleep Timer")){
            NavigationUtils.showTimerDialog(this);
        } else if (navigation_items.get(position).equalsIgnoreCase("More Apps")) {
            // Opens the store listing with ACTION_VIEW, handled by whichever app claims that URL.
            Intent more = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(more);

        }else if(navigation_items.get(position).equalsIgnoreCase("About")){
            showAboutDialog();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeSideMenu();
            }
        }, 300);

        if (runnable != null) {
            // Taken once, so a later tap on another entry does not replace the fragment again.
            final Runnable pending = runnable;
            runnable = null;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs the captured copy, so the field is already clear while the delay is
                    // pending.
                    pending.run();
                }
            }, 350);


        }
    }

    /**
     * Show about dialog for brief information about app.
     */
    private void showAboutDialog() {
        // Inflates the about layout into an AlertDialog with a neutral CLOSE button;
        // builder.show() builds and shows the dialog.
        View aboutView = LayoutInflater.from(this).inflate(R.layout.layout_about_dialog, null);
        final android.support.v7.app.AlertDialog.Builder
                builder =
                new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(aboutView);
        final android.support.v7.app.AlertDialog alertDialog = builder.create();
        builder.setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }).show();
    }


    /**
     * Plays the shared entrance animation on the side menu list, only when the animation
     * preference is on and the list exists.
     */
    private void animate(ListView lvTabs) {
        if (mPreferences.getanimationSwitchValue()) {
            if (lvTabs != null)
                Helpers.animate(lvTabs, MainActivity.this);
        }
    }

    /**
     * Enables the blur switch unless the background value is 5 to 9, the range performBgChange
     * stores for mode 1 gradients, or the background mode is 2. In the disabled case visibility is
     * left as the layout sets it, while the enabled case also makes the switch and its label
     * visible.
     */
    private void setUPBlur() {
        if (mPreferences.getBgValue() == 5 || mPreferences.getBgValue() == 6 || mPreferences
                .getBgValue() == 7 ||
                mPreferences.getBgValue() == 8 || mPreferences.getBgValue() == 9 || mPreferences
                .getBgModeValue()
                == 2) {
            blurSwitch.setEnabled(false);
        } else {
            blurText.setVisibility(View.VISIBLE);
            blurSwitch.setVisibility(View.VISIBLE);
            blurSwitch.setEnabled(true);
        }


        // A toggle saves the new value and installs a listener whose onSideMenuClosed does the
        // work, so the change takes effect the next time the menu closes rather than at the tap.
        // The replacement listeners leave onSideMenuOpened empty.
        blurSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mPreferences.setDrawerBlurSwitchValue(true);
                    drawerLayout.setSideMenuStateListener(new SlideSideMenuTransitionLayout.SlideSideMenuStateListener() {
                        @Override
                        public void onSideMenuOpened() {
                        }

                        @Override
                        public void onSideMenuClosed() {
                            // Skipped while paused, so a close that happens off-screen neither
                            // shows the dialog nor navigates.
                            if (MainActivity.this != null && !isPaused) {
                                progressDialog = new CircleProgressDialog(MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setText("Applying Blur...");
                                progressDialog.setTextColor(Color.WHITE);
                                progressDialog.showDialog();

                                // After 500 ms the dialog is dismissed and
                                // NavigationUtils.navToMain is called with this activity.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        NavigationUtils.navToMain(MainActivity.this);
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onSideMenuFirstReveal() {

                        }
                    });
                } else {
                    // Mirrors the on branch; only the stored value and the dialog text differ.
                    mPreferences.setDrawerBlurSwitchValue(false);
                    drawerLayout.setSideMenuStateListener(new SlideSideMenuTransitionLayout.SlideSideMenuStateListener() {
                        @Override
                        public void onSideMenuOpened() {}

                        @Override
                        public void onSideMenuClosed() {
                            if (MainActivity.this != null && !isPaused) {
                                progressDialog = new CircleProgressDialog(MainActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setText("Clearing Blur...");
                                progressDialog.setTextColor(Color.WHITE);
                                progressDialog.showDialog();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        NavigationUtils.navToMain(MainActivity.this);
                                    }
                                }, 500);
                            }
                        }

                        @Override
                        public void onSideMenuFirstReveal() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Copies a raw resource into a file named resname inside the directory from
     * Helpers.getUltimateFile, replacing any existing file, and returns that file's path. The
     * available storage sizes are only logged. An IOException is printed and the path is still
     * returned, so callers get a path even when the copy failed or stopped part way.
     */
    private String getSdPath(int resId, String resname) {
        File path = Helpers.getUltimateFile(getApplicationContext());
        Log.d("stylo", path.toString());
        String ex = Helpers.getAvailableExternalMemorySize();
        Log.d("stylo_ex", ex);
        String in = Helpers.getAvailableInternalMemorySize();
        Log.d("stylo_in", in);
        try {
            InputStream myFile = getResources().openRawResource(resId);
            FileOutputStream myOutput = new FileOutputStream(new File(path, resname));
            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myFile.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myFile.close();
            myOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built from the absolute directory path, "/" and the name, which is the same file opened
        // for writing above.
        return new File(path.getAbsolutePath() + "/" + resname).toString();
    }

    /**
     * Seeds five equalizer presets (ids 1..5) and a "Favourites" playlist the first time it runs.
     * The flag is cleared before the inserts, so a second task started meanwhile seeds nothing.
     */
    private void createAutoPresets() {

        // The database inserts and the playlist creation run in doInBackground, off the main
        // thread. Presets 2 to 5 use fixed band values in the order B0 to B4, the same order as
        // the User preset, whose values come from the stored bands.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] objects) {
                if (mPreferences.getEqFirstRunValue()) {
                    mPreferences.setEqFirstRunValue(false);
                    presetDatabaseHandler.addPreset(new EqPreset
                            (1, "User",
                                    String.valueOf(mPreferences.getB0Value()),
                                    String.valueOf(mPreferences.getB1Value()),
                                    String.valueOf(mPreferences.getB2Value()),
                                    String.valueOf(mPreferences.getB3Value()),
                                    String.valueOf(mPreferences.getB4Value())
                            ));
                    presetDatabaseHandler.addPreset(new EqPreset
                            (2, "Speaker(Loud)",
                                    String.valueOf(100),
                                    String.valueOf(100),
                                    String.valueOf(1300),
                                    String.valueOf(1500),
                                    String.valueOf(700)
                            ));
                    presetDatabaseHandler.addPreset(new EqPreset
                            (3, "Full Bass",
                                    String.valueOf(1500),
                                    String.valueOf(1200),
                                    String.valueOf(0),
                                    String.valueOf(0),
                                    String.valueOf(100)
                            ));
                    presetDatabaseHandler.addPreset(new EqPreset
                            (4, "Full Treble",
                                    String.valueOf(200),
                                    String.valueOf(100),
                                    String.valueOf(0),
                                    String.valueOf(1200),
                                    String.valueOf(1500)
                            ));
                    presetDatabaseHandler.addPreset(new EqPreset
                            (5, "Full Bass & Treble",
                                    String.valueOf(1500),
                                    String.valueOf(900),
                                    String.valueOf(0),
                                    String.valueOf(300),
                                    String.valueOf(1500)
                            ));
                    // Created inside the same one-time block, so the Favourites playlist is made
                    // only when the presets are seeded.
                    MusicPlayer.createPlaylist(MainActivity.this, "Favourites");

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Sets the flag to false again, this time on the main thread after the task
                // finishes.
                mPreferences.setEqFirstRunValue(false);
            }
        }.execute();

    }

    /**
     * Ratings of 1 or 2 ask for feedback and open an email on Ok. A rating of 0 opens the store
     * listing. Any other value only records the choice. Rating prompts are then turned off, so
     * onBackPressed's first condition fails from then on.
     */
    @Override
    public void onNegativeReview(int rating) {
        if(rating > 0 && rating <= 2) {
            new AlertDialog.Builder(this).setTitle("Thanks For Your Time").setMessage
                    ("Please send your Feedback or Suggestion so we can improve the app..")
                    .setNegativeButton("No", null).setPositiveButton("Ok", new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Helpers.sendEmail(MainActivity.this);
                }
            }).show();
        } else if(rating == 0) {
            Helpers.openMarket(this);
        }

        //only one time rate dialog appears
        mPreferences.setshowRateValue(false);

    }

    /**
     * Ratings of 3 or more show a short toast; every call turns rating prompts off, as
     * onNegativeReview does.
     */
    @Override
    public void onReview(int rating) {
        if(rating >= 3) {
            Toast.makeText(this, "Rate on Play Store", Toast.LENGTH_SHORT).show();
        }

        //only one time rate dialog appears
        mPreferences.setshowRateValue(false);

    }
}
