/*
 * Runs an equalizer screen that works through a bound equalizer service reached over an AIDL
 * interface. onCreate starts and binds the service, and the whole layout is built only once the
 * connection arrives, because the band count, level range and effect strengths all come from that
 * service. setupUI then adds one seek bar row per band plus bass boost, virtualizer and balance
 * dials, a save button and a preset spinner. The visualizer is loaded after a RECORD_AUDIO check
 * on Marshmallow and later. Band moves go straight to the service, and user moves are also kept in
 * preferences so the next build can rewrite the "User" preset. Saving and deleting presets run in
 * the background and then recreate the activity, so setupUI runs again and refills the spinner.
 */
package com.lanvilix.rmacreation.musicplayer.equalizer;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilix.rmacreation.musicplayer.MusicPlayer;
import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.dialogs.IosAlertDialog;
import com.lanvilix.rmacreation.musicplayer.permissions.MpPer;
import com.lanvilix.rmacreation.musicplayer.permissions.PermissionCallback;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.lanvilix.rmacreation.musicplayer.utils.TimberUtils;
import com.lanvilix.rmacreation.musicplayer.widgets.CircularSeekBar;
import com.lanvilix.rmacreation.musicplayer.widgets.EqLineBarVisualizer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the remote service handle, the preset store and the views that setupUI finds, so that
 * setEqSwitch and loadLineBarVisualizer can change them later without looking them up again.
 */
public class AudioEqualizerActivity extends AppCompatActivity {

    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected. Most callers use
     * it without a null check, so they need a live connection; loadUI catches the
     * NullPointerException that setupUI would throw.
     */
    EqInterface mService = null;

    PreferencesUtility mPreferences;

    /**
     * Reassigned for each band while setupUI builds the rows, so after the loop it holds the seek
     * bar of the last band. setEqSwitch enables and disables only that bar.
     */
    SeekBar bar;

    ImageView eqMask;
    ImageView eqSettings;

    AppCompatSpinner presetSpinner;
    /**
     * Created in setupUI. The spinner, the save dialog and performDelete all read and write
     * presets through this one instance.
     */
    PresetDatabaseHandler presetDatabaseHandler;

    private SwitchButton eqSwitch;
    ScrollView eqScrollView;
    /**
     * Found in setupUI and null before then, which is why loadLineBarVisualizer checks it before
     * use.
     */
    private EqLineBarVisualizer lineBarVisualizer;
    /**
     * Kept as a field because the delayed runnable in setupUI loads the ad into it half a second
     * after the layout is set.
     */
    private AdView adView;

    /**
     * This callback is used for the RECORD_AUDIO request made without a rationale. A grant
     * loads the visualizer, and a refusal closes the screen.
     */
    final PermissionCallback recordAudioPermissionCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadLineBarVisualizer();
        }

        @Override
        public void permissionRefused() {
            AudioEqualizerActivity.this.finish();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Binding happens only in onCreate, so the connection is kept until the screen is
        // destroyed. unbindService throws when the connection is not bound.
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Set to true right after bindService in onCreate and cleared in onDestroy. setupUI and
     * setEqSwitch require it to be true before they use the service.
     */
    private boolean mIsBound;

    /**
     * The screen is built only on connect, because setupUI needs the band data from the service.
     * On disconnect only the handle is cleared, and the views already built stay on screen.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface returns the local object when the binder belongs to this process, and a
            // proxy when it belongs to another one.
            mService = EqInterface.Stub.asInterface(service);

            // loadUI has to run before the visualizer step, because it assigns lineBarVisualizer
            // and eqSwitch, and loadLineBarVisualizer reads both.
            loadUI();

            // Runtime permission prompts exist only from Marshmallow on. Older versions grant
            // RECORD_AUDIO at install, so the visualizer loads directly.
            if (TimberUtils.isMarshmallow()) {
                checkPermissionThenLoad();
            } else {
                loadLineBarVisualizer();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferencesUtility.getInstance(this);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        startService(new Intent(AudioEqualizerActivity.this, EqualizerService.class));
        // BIND_AUTO_CREATE creates the service if it is not there yet, so onServiceConnected is
        // reached whether or not startService has finished.
        bindService(new Intent(AudioEqualizerActivity.this, EqualizerService.class), mConnection, Context.BIND_AUTO_CREATE);
        // The flag is set before onServiceConnected fires, so onDestroy unbinds even when the
        // connection never arrived.
        mIsBound = true;
    }

    /**
     * Loads the visualizer at once when RECORD_AUDIO is already held. Otherwise it asks for the
     * permission, first showing an explanatory dialog when the system reports that a rationale
     * should be given.
     */
    private void checkPermissionThenLoad() {
        if (MpPer.checkPermission(Manifest.permission.RECORD_AUDIO)) {
            loadLineBarVisualizer();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            // Only the OK button goes on to ask for the permission. "No" has a null listener, so
            // the dialog just closes and the visualizer stays unloaded.
            new IosAlertDialog(this)
                    .setTitle("Please Grant Permission")
                    .setMsg("Stylo needs permission for the Equalizer to properly work on this device.")
                    .setRightButton("No", null)
                    .setLeftButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MpPer.askForPermission(AudioEqualizerActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    new PermissionCallback() {
                                        @Override
                                        public void permissionGranted() {
                                            loadLineBarVisualizer();
                                        }

                                        // A refusal after the rationale dialog leaves the screen
                                        // open without a visualizer. A refusal through
                                        // recordAudioPermissionCallback finishes the activity
                                        // instead.
                                        @Override
                                        public void permissionRefused() {

                                        }
                                    });
                        }
                    }).show();
        } else {
            // Reached when permission is missing and no rationale is due, for example on the very
            // first request.
            MpPer.askForPermission(AudioEqualizerActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    recordAudioPermissionCallback);
        }
    }

    /**
     * An exception from setupUI is printed rather than thrown, for example when mService has been
     * cleared. In that case the screen stays as far as setup got.
     */
    private void loadUI() {
        try {
            setupUI();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout and builds every control from the service's current state, then wires
     * the switch and the delete icon. Nothing happens unless the service reports that it is
     * running and the activity is bound. A RemoteException from any remote call stops setup at
     * that point, and the views already added stay.
     */
    private void setupUI() {

        try {
            if (mService.isRunning() && mIsBound) {

                setContentView(R.layout.main);
                Helpers.applyFullscreen(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Helpers.setTranslucentStatus(this);
                }

                adView = (AdView) findViewById(R.id.adview);

                final RelativeLayout toolBar = (RelativeLayout) findViewById(R.id.eq_toolbar);
                eqMask = (ImageView) findViewById(R.id.eq_mask);
                eqScrollView = (ScrollView) findViewById(R.id.eq_scrollView);

                // Adding padding for status bar
                Helpers.setStatusBarMargin(AudioEqualizerActivity.this, toolBar);

                eqSwitch = (SwitchButton) findViewById(R.id.eq_switch);
                eqSettings = (ImageView) findViewById(R.id.eq_settings);

                // The switch is restored from preferences before its listener is attached further
                // down, so this setChecked does not reach setEqSwitch.
                eqSwitch.setChecked(mPreferences.getEqSwitchValue());

                // When the equalizer is off, the controls are masked and a close broadcast is sent
                // for the player's audio session. When it is on, the controls are shown and an
                // open broadcast with the same two extras is sent.
                if (!eqSwitch.isChecked()) {
                    eqMask.setVisibility(View.VISIBLE);
                    eqSettings.setVisibility(View.INVISIBLE);
                    eqScrollView.setVisibility(View.GONE);

                    Intent close = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                    close.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
                    close.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    sendBroadcast(close);
                    
                } else {
                    eqMask.setVisibility(View.GONE);
                    eqSettings.setVisibility(View.VISIBLE);
                    eqScrollView.setVisibility(View.VISIBLE);

                    Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                    open.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
                    open.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    sendBroadcast(open);

                }

                // The test device id is added to every request built here.
                final AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(Helpers.getAdTestDeviceId())
                        .build();

                // A plain Handler uses the looper of the current thread, which is the main thread
                // because service callbacks arrive there. The ad therefore loads on the main
                // thread 500 ms after the layout is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adView.loadAd(adRequest);
                    }
                }, 500);

                final LinearLayout mLayout = (LinearLayout) findViewById(R.id.eq_main_layout);
                ImageView eqBack = (ImageView) findViewById(R.id.custom_eq_back);
                lineBarVisualizer = (EqLineBarVisualizer) findViewById(R.id.eq_visualizer);

                eqBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AudioEqualizerActivity.this.finish();
                    }
                });
                presetDatabaseHandler = new PresetDatabaseHandler(this);

                presetSpinner = (AppCompatSpinner) findViewById(R.id.preset_spinner);
                // presetNames backs the adapter. Names are added to it further down, before
                // setAdapter is called.
                final ArrayList<String> presetNames = new ArrayList<>();
                final ArrayAdapter<String> presetSpinneradapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, presetNames);
                presetSpinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                final Button saveButton = (Button) findViewById(R.id.btn_save_preset);

                try {

                    // The static flag EqualizerService.isRunning is checked as well as the remote
                    // isRunning. When there are zero bands, none of the band rows, dials, save
                    // action or spinner listener is set up.
                    if (EqualizerService.isRunning && mIsBound && mService != null && mService.getNumberOfBands() > 0) {

                        short numberOfBands = (short) mService.getNumberOfBands(); //getting the number of available EQ bands
                        for (short i = 0; i < numberOfBands; i++) {
                            // This final copy lets each listener below keep its own band index;
                            // the loop variable itself cannot be captured.
                            final short band = i;

                            // This label is added to the main layout and then hidden. INVISIBLE
                            // still keeps its space, so an empty text line of size 30 sits above
                            // each band row.
                            TextView freqTextView = new TextView(this);
                            freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            freqTextView.setGravity(Gravity.CENTER_HORIZONTAL); //to view the frequencies
                            // The center frequency is integer-divided by 1000 for the label, so a
                            // value of 60000 shows as "60 Hz".
                            freqTextView.setText(mService.getCenterFreq(band) / 1000 + " Hz");
                            mLayout.addView(freqTextView);
                            freqTextView.setTextSize(30);
                            freqTextView.setVisibility(View.INVISIBLE);

                            LinearLayout tmpLayout = new LinearLayout(this);
                            tmpLayout.setOrientation(LinearLayout.HORIZONTAL);

                            final TextView levelTextView = new TextView(this);
                            levelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Integer division by 100 gives whole dB and truncates toward zero, so
                            // a level of -350 shows as "-3 dB".
                            levelTextView.setText(mService.getBandLevel(band) / 100 + " dB");

                            TextView centerFreqTextView = new TextView(this);
                            centerFreqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            centerFreqTextView.setText(mService.getCenterFreq(band) / 1000 + " Hz");

                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);

                            // A weight of 1 lets the bar take all the width left between the level
                            // label and the frequency label.
                            layoutParams.weight = 1.0f;

                            bar = new SeekBar(this);
                            // The bar's id is set to the band index. The preset listener later
                            // finds each bar again with findViewById(i).
                            bar.setId(i);
                            bar.setLayoutParams(layoutParams);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                bar.setThumb(getDrawable(R.drawable.seekbar_thumb_img));
                                bar.setSplitTrack(false);
                                bar.setProgressDrawable(getDrawable(R.drawable.equalizer_seekbar_drawable));
                            }
                            // Progress runs from 0 to (high - low) and stands for the level minus
                            // low. With a range of -1500 to 1500, max is 3000 and a level of 0
                            // sits at progress 1500.
                            bar.setMax(mService.getBandLevelHigh() - mService.getBandLevelLow());
                            bar.setProgress(mService.getBandLevel(band) - mService.getBandLevelLow());
                            // Every progress change, whether from the user or from setProgress, is
                            // applied to the service and updates the label. Only user changes are
                            // stored in preferences.
                            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    try {
                                        mService.setBandLevel(band, mService.getBandLevelLow() + progress);
                                        // The label shows the applied level; with low -1500,
                                        // progress 1800 is level 300 and shows 3 dB.
                                        levelTextView.setText((mService.getBandLevelLow() + progress) / 100 + " dB");

                                        // Stored values exist only for bands 0 to 4. From a sixth
                                        // band on, the level is applied to the service but not
                                        // saved.
                                        if (fromUser) {
                                            if (band == 0) {
                                                mPreferences.setT0Value(mService.getBandLevelLow() + progress);
                                            }
                                            if (band == 1) {
                                                mPreferences.setT1Value(mService.getBandLevelLow() + progress);
                                            }
                                            if (band == 2) {
                                                mPreferences.setT2Value(mService.getBandLevelLow() + progress);
                                            }
                                            if (band == 3) {
                                                mPreferences.setT3Value(mService.getBandLevelLow() + progress);
                                            }
                                            if (band == 4) {
                                                mPreferences.setT4Value(mService.getBandLevelLow() + progress);
                                            }

                                            // This flag makes the next setupUI rewrite preset id 1
                                            // ("User") from T0 to T4. A change not made by the
                                            // user, such as a preset being applied through
                                            // setProgress, clears it.
                                            mPreferences.setEqProgressChangeValue(true);
                                        } else {
                                            mPreferences.setEqProgressChangeValue(false);
                                        }

                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {

                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                }
                            });

                            tmpLayout.addView(levelTextView);
                            tmpLayout.addView(bar);
                            tmpLayout.addView(centerFreqTextView);

                            mLayout.addView(tmpLayout);
                        }

                        // The dial runs from 0 to 1000 and starts at the service's current
                        // strength. Only user moves are sent to the service, cast to short.
                        CircularSeekBar bbCircular = (CircularSeekBar) findViewById(R.id.bb_progress_circular);
                        if (bbCircular != null) {
                            bbCircular.setMax(1000);
                            bbCircular.setProgress(mService.getBassBoostStrength());
                            bbCircular.setCircleProgressColor(R.color.colorAccentDarkTheme);
                            bbCircular.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                                    if (fromUser) {
                                        try {
                                            mService.setBassBoostStrength((short) progress);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                                }

                                @Override
                                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                                }
                            });
                        }

                        // Works like the bass dial, except that each user move also enables the
                        // virtualizer before setting its strength, so dragging the dial switches
                        // the effect on.
                        CircularSeekBar virCircular = (CircularSeekBar) findViewById(R.id.vir_progress_circular);
                        if (virCircular != null) {
                            virCircular.setMax(1000);
                            virCircular.setProgress(mService.getVirtualizerStrength());
                            virCircular.setCircleProgressColor(R.color.colorAccentDarkTheme);

                            virCircular.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {

                                    if(fromUser){
                                        try {
                                            mService.setVirtualizerEnabled(true);
                                            mService.setVirtualizerStrength((short) progress);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                                }

                                @Override
                                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                                }
                            });
                        }

                        // Range 0 to 100 with 50 as the center. The dial is restored from the
                        // saved dial position, not from the stored channel volumes.
                        CircularSeekBar balanceSeekBar = (CircularSeekBar) findViewById(R.id.balance_progress_circular);
                        if (balanceSeekBar != null) {

                            balanceSeekBar.setMax(100);
                            balanceSeekBar.setProgress(mPreferences.getBalanceSBValue());
                            balanceSeekBar.setCircleProgressColor(R.color.md_material_blue_800);

                            balanceSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                                    if (fromUser) {
                                        // dial position, saved below so the dial is restored where the user left it
                                        final int dialPosition = progress;

                                        // At the center both channels play at full volume.
                                        if (progress == 50) {
                                            MusicPlayer.setVolume(1.0f, 1.0f);

                                            mPreferences.setLeftVolValue(1.0f);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress < 50) {
                                            // Below the center the right channel falls linearly:
                                            // progress 25 gives 25 * 2 / 100 = 0.5, and progress 0
                                            // silences the right side.
                                            float right = progress * 2.0f / 100.0f;
                                            MusicPlayer.setVolume(1.0f, right);

                                            mPreferences.setLeftVolValue(1.0f);
                                            mPreferences.setRightVolValue(right);
                                        } else if (progress > 50 && progress <= 55) {
                                            // progress is reused as tenths of the left volume.
                                            // Each branch takes the dial up to its multiple of five:
                                            // 51 to 55 give 0.9, and 56 to 60 give 0.8.
                                            progress = 9;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 55 && progress <= 60) {
                                            progress = 8;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 60 && progress <= 65) {
                                            progress = 7;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 65 && progress <= 70) {
                                            progress = 6;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 70 && progress <= 75) {
                                            progress = 5;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 75 && progress <= 80) {
                                            progress = 4;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 80 && progress <= 85) {
                                            progress = 3;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 85 && progress <= 90) {
                                            progress = 2;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 90 && progress <= 95) {
                                            progress = 1;
                                            float left = progress / 10.0f;
                                            MusicPlayer.setVolume(left, 1.0f);

                                            mPreferences.setLeftVolValue(left);
                                            mPreferences.setRightVolValue(1.0f);

                                        } else if (progress > 95 && progress <= 100) {
                                            // Positions 96 to 100 mute the left side entirely. The
                                            // int 0 is widened to float for setVolume and for the
                                            // stored left volume.
                                            progress = 0;
                                            MusicPlayer.setVolume(progress, 1.0f);

                                            mPreferences.setLeftVolValue(progress);
                                            mPreferences.setRightVolValue(1.0f);
                                        }
                                        mPreferences.setBalanceSBValue(dialPosition);
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                                }

                                @Override
                                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                                }
                            });
                        }

                        // Copies the current levels of bands 0 to 4 into B0 to B4 and then opens
                        // the name dialog. The save task in showPresetDialog reads those B values,
                        // so they must be stored before the dialog appears.
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The band count is read from the service on each pass, and
                                    // bands past index 4 are skipped.
                                    for (short i = 0; i < mService.getNumberOfBands(); i++) {
                                        if (i == 0) {
                                            mPreferences.setB0Value(mService.getBandLevel(i));
                                        }
                                        if (i == 1) {
                                            mPreferences.setB1Value(mService.getBandLevel(i));
                                        }
                                        if (i == 2) {
                                            mPreferences.setB2Value(mService.getBandLevel(i));
                                        }
                                        if (i == 3) {
                                            mPreferences.setB3Value(mService.getBandLevel(i));
                                        }
                                        if (i == 4) {
                                            mPreferences.setB4Value(mService.getBandLevel(i));
                                        }
                                    }
                                    showPresetDialog(AudioEqualizerActivity.this);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // Names are listed in the order the handler returns them. The selection
                        // listener maps spinner position p to preset id p + 1.
                        if (presetDatabaseHandler.getAllEqPresets() != null) {
                            for (EqPreset eqp : presetDatabaseHandler.getAllEqPresets()) {
                                presetNames.add(String.valueOf(eqp._presetName));
                            }
                        }

                        presetSpinner.setAdapter(presetSpinneradapter);

                        // After user band moves, preset id 1 is overwritten as "User" with T0 to
                        // T4 and selected at position 0. The flag is then cleared, so later
                        // rebuilds restore the saved selection instead.
                        if (mPreferences.getEqProgressChangeValue()) {
                            presetDatabaseHandler.updatePreset(new EqPreset(1, "User", String.valueOf(mPreferences.getT0Value()),
                                    String.valueOf(mPreferences.getT1Value()),
                                    String.valueOf(mPreferences.getT2Value()),
                                    String.valueOf(mPreferences.getT3Value()),
                                    String.valueOf(mPreferences.getT4Value())));
                            presetSpinner.setSelection(0);
                            mPreferences.setEqProgressChangeValue(false);
                        } else {
                            presetSpinner.setSelection(mPreferences.getselectedPresetValue());
                        }

                        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                try {
                                    // The position is stored so that the next setupUI selects the
                                    // same entry again.
                                    mPreferences.setselectedPresetValue(position);

                                    // getPreset returns null for an id without a row.
                                    EqPreset preset = presetDatabaseHandler.getPreset(position + 1);
                                    if (preset == null) return;
                                    // Each pass sets all five preset levels on the service and
                                    // then moves the bar whose id is i. The preset fields are
                                    // decimal strings, read with Integer.parseInt.
                                    for (short i = 0; i < mService.getNumberOfBands(); i++) {
                                        SeekBar seekBar = (SeekBar) findViewById(i);

                                        mService.setBandLevel(0, Integer.parseInt(preset._b0));
                                        mService.setBandLevel(1, Integer.parseInt(preset._b1));
                                        mService.setBandLevel(2, Integer.parseInt(preset._b2));
                                        mService.setBandLevel(3, Integer.parseInt(preset._b3));
                                        mService.setBandLevel(4, Integer.parseInt(preset._b4));
                                        // setProgress calls the band listener with fromUser false.
                                        // That listener sets the same level again, refreshes the
                                        // dB label and clears the user-change flag.
                                        seekBar.setProgress(mService.getBandLevel(i) - mService.getBandLevelLow());
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            public void onNothingSelected(AdapterView<?> parent) {
                                // Do nothing.
                            }
                        });

                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                // Attached only after the initial setChecked, so restoring the saved state does
                // not trigger setEqSwitch.
                eqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setEqSwitch(isChecked);
                    }
                });

                eqSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new IosAlertDialog(AudioEqualizerActivity.this)
                                .setTitle("Delete Presets")
                                .setMsg("Delete all User Created Presets ?")
                                .setRightButton("Cancel", null)
                                .setLeftButton("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // presets.size() counts all rows, built-in ones included.
                                        // performDelete removes every row from index 5 on.
                                        List<EqPreset> presets = presetDatabaseHandler.getAllEqPresets();

                                        // the first five presets are built in
                                        if (presets.size() > 5) {
                                            performDelete();
                                        } else {
                                            Toast.makeText(AudioEqualizerActivity.this, "No User Created Presets Found !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the visualizer's color and density and attaches it to the player's audio session, using
     * 0 when the id is negative. It is shown only while the switch is on and music is playing. The
     * method does nothing when setupUI has not found the view.
     */
    private void loadLineBarVisualizer() {
        if (lineBarVisualizer != null) {
            // The color string is in ARGB form, so an alpha of 0x99 (153 of 255) makes it about
            // 60% opaque.
            lineBarVisualizer.setColor(Color.parseColor("#99008B8B"));
            lineBarVisualizer.setDensity(70);
            if (MusicPlayer.getAudioSessionId() >= 0) {
                lineBarVisualizer.setPlayer(MusicPlayer.getAudioSessionId());
            } else {
                lineBarVisualizer.setPlayer(0);
            }

            if (eqSwitch.isChecked() && MusicPlayer.isPlaying()) {
                lineBarVisualizer.setVisibility(View.VISIBLE);
            } else {
                lineBarVisualizer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Turning on: if the service is not running, it is started and the activity recreated so
     * setupUI runs again. Otherwise the effects are enabled, the state saved, the controls shown
     * and an open-session broadcast sent. Turning off needs a live, bound service that has
     * control; if any check fails, the service is stopped instead.
     */
    private void setEqSwitch(boolean isChecked) {
        if (isChecked) {
            try {
                if (!mService.isRunning()) {
                    startService(new Intent(AudioEqualizerActivity.this, EqualizerService.class));
                    // recreate destroys this instance, so onDestroy unbinds it, and then the new
                    // instance binds again in onCreate.
                    this.recreate();
                } else {
                    mService.setEqMode(true);
                    mPreferences.setEqSwitchValue(true);
                    mService.setBassBoostEnabled(true);
                    mService.setVirtualizerEnabled(true);

                    eqMask.setVisibility(View.GONE);
                    eqSettings.setVisibility(View.VISIBLE);
                    // Only the bar held in the field is enabled here, which is the last band's
                    // bar.
                    bar.setEnabled(true);
                    lineBarVisualizer.setVisibility(View.VISIBLE);
                    eqScrollView.setVisibility(View.VISIBLE);

                    Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                    open.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
                    open.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    sendBroadcast(open);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // When this check fails, including when the handle is null, the service is stopped
                // and the stored switch value is left unchanged.
                if (mService != null && mService.isRunning() && mService.hasControl() && mIsBound && mService.getNumberOfBands() >= 0) {
                    mService.setEqMode(false);
                    mPreferences.setEqSwitchValue(false);
                    mService.setBassBoostEnabled(false);
                    mService.setVirtualizerEnabled(false);

                    eqMask.setVisibility(View.VISIBLE);
                    bar.setEnabled(false);
                    eqSettings.setVisibility(View.INVISIBLE);
                    lineBarVisualizer.setVisibility(View.INVISIBLE);
                    eqScrollView.setVisibility(View.GONE);

                    Intent close = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                    close.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
                    close.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                    sendBroadcast(close);
                } else {
                    stopService(new Intent(AudioEqualizerActivity.this, EqualizerService.class));
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a custom dialog that asks for a name. On save, a preset built from B0 to B4, which the
     * save button has just stored, is added on a background thread. The activity is then recreated
     * 300 ms later, so setupUI refills the spinner.
     */
    private void showPresetDialog(final AudioEqualizerActivity context) {

        View textenter = LayoutInflater.from(context).inflate(R.layout.edit_artist_dialog, null);
        ((TextView) textenter.findViewById(R.id.txt_title)).setText("Save As Preset");
        final EditText etPresetName = (EditText) textenter.findViewById(R.id.edit_text_artist_name);
        // Each dialog starts with the same default name, and nothing here checks whether that name
        // is already in use.
        etPresetName.setText("Preset 1");
        etPresetName.setHintTextColor(Color.parseColor("#25ffffff"));
        Button btnLeft = (Button) textenter.findViewById(R.id.bt_left);
        Button btnRight = (Button) textenter.findViewById(R.id.bt_right);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textenter);

        final AlertDialog dialog = builder.create();

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read on the UI thread before the task starts, and doInBackground
                // uses only this final copy.
                final String presetName = etPresetName.getText().toString();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // doInBackground runs on a worker thread and onPostExecute runs on the main
                // thread, so the database write stays off the UI thread while recreate happens on
                // it.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... arg0) {

                        presetDatabaseHandler.addPreset(new EqPreset(presetName,
                                String.valueOf(mPreferences.getB0Value()),
                                String.valueOf(mPreferences.getB1Value()),
                                String.valueOf(mPreferences.getB2Value()),
                                String.valueOf(mPreferences.getB3Value()),
                                String.valueOf(mPreferences.getB4Value())));

                        return null;
                    }

                    @Override
                    protected void onPreExecute() {
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // The 300 ms delay comes after the insert has finished, so the rebuilt
                        // spinner lists the new preset.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                context.recreate();
                            }
                        }, 300);
                    }
                }.execute();
            }
        });

        dialog.show();

    }

    /**
     * In the background, deletes every preset after the first five and resets the stored selection
     * to position 0. Once that is done, it recreates the screen after 300 ms and shows a toast.
     */
    private void performDelete() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {

                List<EqPreset> presets = presetDatabaseHandler.getAllEqPresets();
                // The list is read only once, so deleting rows by id inside the loop does not
                // shift the indexes being walked. With 7 rows, indexes 5 and 6 are deleted.
                for (int i = 5; i < presets.size(); i++) {
                    EqPreset preset = presets.get(i);
                    // The object passed to deletePreset carries only the preset's id; every other
                    // field is null.
                    presetDatabaseHandler.deletePreset(new EqPreset(preset._id, null, null, null, null, null, null));
                }
                // Position 0 stays valid after the delete, because the first five rows remain.
                mPreferences.setselectedPresetValue(0);
                return null;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Void result) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is shown with this activity as its context right after
                        // recreate is called.
                        AudioEqualizerActivity.this.recreate();
                        Toast.makeText(AudioEqualizerActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                    }
                }, 300);
            }
        }.execute();
    }
}
