/*
 * Shows the app's settings screen: it copies stored preferences into twelve switches, a
 * shake-sensitivity seek bar and two summary labels, then writes each user change straight back to
 * PreferencesUtility. onCreate must run first because initEverything, called from onCreateView,
 * reads mPreferences. The fragment is itself the listener for every switch, the seek bar and the
 * two clickable rows, and the view id decides what each event does. The start-page and equalizer
 * rows open single-choice dialogs that save the picked index and show a short banner; some toggles
 * also restyle or rebuild the host activity.
 */
package com.lanvilix.rmacreation.musicplayer.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.equalizer.EqualizerService;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;
import com.afollestad.appthemeengine.ATE;
import com.afollestad.materialdialogs.MaterialDialog;
import com.irozon.sneaker.Sneaker;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * One instance handles switch, click and seek bar events, so each callback uses the view's id to
 * tell its sources apart.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Theme key read in onCreate and passed to ATE.config whenever the status or navigation bar
     * colouring is toggled.
     */
    private String mAteKey;
    private SwitchButton schAnimation;
    private SwitchButton schStatus;
    private SwitchButton schNav;
    private SwitchButton schFooters;
    private SwitchButton schAutoNp;
    private SwitchButton schPausePl;
    private SwitchButton schShuffle;
    private SwitchButton schArtist;
    private SwitchButton schBgChange;
    private SwitchButton schDragNDrop;
    private SwitchButton schShake;
    private SwitchButton schflScrn;
    /**
     * Preferences singleton, set in onCreate; every read and write on this screen goes through it.
     */
    PreferencesUtility mPreferences;
    /**
     * Kept as a field so the shake switch handler can enable or disable it after the views are
     * built.
     */
    private SeekBar shakeSeekbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are fetched here so they exist before onCreateView builds and fills the
        // views.
        mAteKey = Helpers.getATEKey(getActivity());
        mPreferences = PreferencesUtility.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initEverything(rootView);
        return rootView;
    }

    /**
     * Binds the views, sets each control from the stored preferences and only then attaches
     * listeners, so restoring state does not count as a user change.
     */
    private void initEverything(View v) {
        schAnimation = (SwitchButton) v.findViewById(R.id.switch_transition_animation);
        schStatus = (SwitchButton) v.findViewById(R.id.switch_color_status);
        schNav = (SwitchButton) v.findViewById(R.id.switch_color_nav);
        schFooters = (SwitchButton) v.findViewById(R.id.switch_show_footers);
        schPausePl = (SwitchButton) v.findViewById(R.id.switch_pause_playback);
        schAutoNp = (SwitchButton) v.findViewById(R.id.switch_navto_np);
        schShuffle = (SwitchButton) v.findViewById(R.id.switch_show_shuffle);
        schflScrn = (SwitchButton) v.findViewById(R.id.switch_fullscreen_nav);
        schDragNDrop = (SwitchButton) v.findViewById(R.id.switch_drag_drop);
        schShake = (SwitchButton) v.findViewById(R.id.switch_shake);
        schArtist = (SwitchButton) v.findViewById(R.id.switch_load_artist);
        schBgChange = (SwitchButton) v.findViewById(R.id.switch_auto_bg_change);
        shakeSeekbar = (SeekBar) v.findViewById(R.id.shake_sensitivity_sb);

        // The sensitivity bar can only be used while shake is on; onCheckedChanged keeps this rule
        // when the shake switch changes.
        if (!mPreferences.getShakeValue()) {
            shakeSeekbar.setEnabled(false);
        } else {
            shakeSeekbar.setEnabled(true);
        }
        // Sensitivity runs from 0 to 10; the stored value is shown as the current position.
        shakeSeekbar.setMax(10);
        shakeSeekbar.setProgress(mPreferences.getShakeSensitivityValue());
        // The listener is attached after setProgress, so the initial position does not trigger
        // onProgressChanged and is not written back.
        shakeSeekbar.setOnSeekBarChangeListener(this);


        RelativeLayout startPage = (RelativeLayout) v.findViewById(R.id.layout_start_page);
        RelativeLayout prefEqualizer = (RelativeLayout) v.findViewById(R.id.layout_pref_eq);

        TextView tvSumStartPage = (TextView) v.findViewById(R.id.tv_sum_start_page);
        TextView tvSumPreferredEq = (TextView) v.findViewById(R.id.tv_sum_pref_eq);
        TextView tvFull = (TextView) v.findViewById(R.id.tv_full);
        TextView tvFullSum = (TextView) v.findViewById(R.id.tv_sum_full);


        // The full-screen switch and its two labels are made visible here whatever the layout sets
        // by default.
        schflScrn.setVisibility(View.VISIBLE);
        tvFull.setVisibility(View.VISIBLE);
        tvFullSum.setVisibility(View.VISIBLE);
        // The summaries are filled only if both labels exist in the inflated layout; otherwise
        // this step is skipped.
        if (tvSumStartPage != null && tvSumPreferredEq != null) {
            // Maps the stored start-page index 0 to 6 to a label, e.g. 3 gives "Albums"; any other
            // value leaves the label's text unchanged.
            if (mPreferences.getStartPageDialogNumber() == 0) {
                tvSumStartPage.setText("Last Opened");
            } else if (mPreferences.getStartPageDialogNumber() == 1) {
                tvSumStartPage.setText("Genres");
            } else if (mPreferences.getStartPageDialogNumber() == 2) {
                tvSumStartPage.setText("Songs");
            } else if (mPreferences.getStartPageDialogNumber() == 3) {
                tvSumStartPage.setText("Albums");
            } else if (mPreferences.getStartPageDialogNumber() == 4) {
                tvSumStartPage.setText("Artists");
            } else if (mPreferences.getStartPageDialogNumber() == 5) {
                tvSumStartPage.setText("Playlists");
            } else if (mPreferences.getStartPageDialogNumber() == 6) {
                tvSumStartPage.setText("My Files");
            }

            // Equalizer index 0 is the app's own equalizer and 1 the system one, matching how
            // showEQDialog treats index 1.
            if (mPreferences.getEqModeIndex() == 0) {
                tvSumPreferredEq.setText("Stylo Equalizer");
            } else if (mPreferences.getEqModeIndex() == 1) {
                tvSumPreferredEq.setText("System Equalizer");
            }

        }


        // Each switch gets its stored state before its listener is set, so loading the screen
        // neither writes preferences nor starts the delayed activity rebuild.
        schAnimation.setChecked(mPreferences.getanimationSwitchValue());
        schAnimation.setOnCheckedChangeListener(this);
        schStatus.setChecked(mPreferences.getStatusSwitchValue());
        schStatus.setOnCheckedChangeListener(this);
        schNav.setChecked(mPreferences.getNavSwitchValue());
        schNav.setOnCheckedChangeListener(this);
        schFooters.setChecked(mPreferences.getFooterSwitchValue());
        schFooters.setOnCheckedChangeListener(this);
        schPausePl.setChecked(mPreferences.getAutoPauseSwitchValue());
        schPausePl.setOnCheckedChangeListener(this);
        schAutoNp.setChecked(mPreferences.getAutoNpSwitchValue());
        schAutoNp.setOnCheckedChangeListener(this);
        schShuffle.setChecked(mPreferences.getShuffleSwitchValue());
        schShuffle.setOnCheckedChangeListener(this);
        schflScrn.setChecked(mPreferences.getFullSwitchValue());
        schflScrn.setOnCheckedChangeListener(this);
        schDragNDrop.setChecked(mPreferences.getDragNDropValue());
        schDragNDrop.setOnCheckedChangeListener(this);
        schShake.setChecked(mPreferences.getShakeValue());
        schShake.setOnCheckedChangeListener(this);
        schArtist.setChecked(mPreferences.getLoadArtistValue());
        schArtist.setOnCheckedChangeListener(this);
        schBgChange.setChecked(mPreferences.getAutoBgChangeValue());
        schBgChange.setOnCheckedChangeListener(this);

        startPage.setOnClickListener(this);
        prefEqualizer.setOnClickListener(this);

    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch id has its own case; an id not listed here is ignored.
        switch (compoundButton.getId()) {
            case R.id.switch_transition_animation:
                mPreferences.setanimationSwitchValue(isChecked);
                break;
            case R.id.switch_fullscreen_nav:
                // Saved before the rebuild is scheduled so the new activity reads the new value.
                mPreferences.setFullSwitchValue(isChecked);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The full-screen change takes effect only when the activity is rebuilt,
                        // which happens 300 ms after the toggle, if the screen is still open.
                        if (getActivity() != null)
                            getActivity().recreate();
                    }
                }, 300);
                break;
            case R.id.switch_color_status:
                // Applies the coloured status bar right away, using a translucent black tint, then
                // stores the choice for later launches.
                ATE.config(getActivity(), mAteKey)
                        .coloredStatusBar(isChecked)
                        .statusBarColor(Color.parseColor("#35000000"))
                        .apply(getActivity());
                mPreferences.setStatusSwitchValue(isChecked);
                break;
            case R.id.switch_color_nav:
                // Same pattern for the navigation bar: apply the theme change now, then persist
                // it.
                ATE.config(getActivity(), mAteKey)
                        .coloredNavigationBar(isChecked)
                        .apply(getActivity());
                mPreferences.setNavSwitchValue(isChecked);
                break;
            case R.id.switch_show_footers:
                mPreferences.setFooterSwitchValue(isChecked);
                break;
            case R.id.switch_show_shuffle:
                mPreferences.setShuffleSwitchValue(isChecked);
                break;
            case R.id.switch_auto_bg_change:
                mPreferences.setAutoBgChangeValue(isChecked);
                break;
            case R.id.switch_drag_drop:
                mPreferences.setDragNDropValue(isChecked);
                break;
            case R.id.switch_load_artist:
                mPreferences.setLoadArtistValue(isChecked);
                break;
            case R.id.switch_shake:
                // Besides saving the flag, turns the sensitivity bar on or off to match.
                mPreferences.setShakeValue(isChecked);
                shakeSeekbar.setEnabled(isChecked);
                break;
            case R.id.switch_pause_playback:
                mPreferences.setAutoPauseSwitchValue(isChecked);
                break;
            case R.id.switch_navto_np:
                mPreferences.setAutoNpSwitchValue(isChecked);
                break;
        }

    }

    @Override
    public void onClick(View view) {
        // Only the start-page and equalizer rows are registered for clicks in initEverything.
        switch (view.getId()) {
            case R.id.layout_start_page:
                showStartPageDialog();
                break;

            case R.id.layout_pref_eq:
                showEQDialog();
                break;
        }

    }

    /**
     * Opens a single-choice list with the stored start-page index preselected; returning true from
     * the callback accepts the choice.
     */
    private void showStartPageDialog() {
        new MaterialDialog.Builder(getActivity()).title("Preferred Start Page")
                .items(R.array.startpage).itemsCallbackSingleChoice(mPreferences.getStartPageDialogNumber(), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                mPreferences.setStartPageDialogNumber(which);
                // Item 0 means reopen the last page; any other item is stored shifted down by one,
                // e.g. item 3 sets start page index 2, while the dialog number keeps 3.
                if (which == 0) {
                    mPreferences.setLastOpenedAsStartPagePreference(true);
                } else {
                    mPreferences.setLastOpenedAsStartPagePreference(false);
                    mPreferences.setStartPageIndex(which - 1);
                }
                // Confirms the choice with a banner that names the picked item and hides itself
                // after 2000 ms.
                Sneaker.with(getActivity())
                        .setIcon(R.drawable.start_page)
                        .setTitle("OK !", R.color.colorTextWhite)
                        .setMessage("From Now On " + text + " Will Be Opened As Start Page", R.color.colorTextWhite)
                        .setDuration(2000)
                        .autoHide(true)
                        .setHeight(120)
                        .sneak(Color.parseColor("#55000000"));
                return true;
            }
        }).positiveText("SET").show();
    }

    /**
     * Opens a single-choice list of equalizers with the stored mode preselected and saves the
     * picked index.
     */
    private void showEQDialog() {
        new MaterialDialog.Builder(getActivity()).title("Preferred Equalizer")
                .items(R.array.preferredEqualizer).itemsCallbackSingleChoice(mPreferences.getEqModeIndex(), new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                mPreferences.setEqModeIndex(which);
                // Picking index 1 stops EqualizerService if its isRunning flag shows it is active;
                // picking 0 starts nothing here.
                if (which == 1) {
                    if (EqualizerService.isRunning) {
                        getActivity().stopService(new Intent(getActivity(), EqualizerService.class));
                    }
                }
                // Shows the same kind of self-hiding 2000 ms banner as the start-page dialog,
                // naming the chosen equalizer.
                Sneaker.with(getActivity())
                        .setIcon(R.drawable.eq_pref)
                        .setTitle("OK !", R.color.colorTextWhite)
                        .setMessage("From Now On " + text + " Will Be Opened As Default Equalizer", R.color.colorTextWhite)
                        .setDuration(2000)
                        .autoHide(true)
                        .setHeight(120)
                        .sneak(Color.parseColor("#55000000"));
                return true;
            }
        }).positiveText("SET").show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Saves each new position at once, including every step while dragging, so the stored
        // value always matches the bar within 0 to 10.
        mPreferences.setShakeSensitivityValue(progress);
    }

    /**
     * Required by the seek bar listener interface; touch start needs no action because values are
     * saved in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Also required by the interface; nothing is left to save when the touch ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
