/*
 * Shows the settings screen around SettingsFragment. onCreate first switches the window to full
 * screen, then makes the toolbar the action bar with an up arrow and a fixed title, adds the
 * fragment only on a fresh start, and calls Helpers.finishMainActivity. The up arrow and the back
 * key both end in onBackPressed, which starts the main screen through NavigationUtils and then
 * finishes this activity.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.fragments.SettingsFragment;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.NavigationUtils;

/**
 * Hosts SettingsFragment. Leaving rebuilds the main screen, so the changed settings apply there.
 */
public class SettingsActivity extends BaseThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Helpers.applyFullscreen(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Helpers.setStatusBarMargin(this, toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Settings");
        }

        // On a recreate (full-screen switch) the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
        }
        // Called on every create, including a recreate, not only on the fresh start that adds the
        // fragment.
        Helpers.finishMainActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; sending it to onBackPressed gives it the same
        // exit path as the back key, and returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the default back step is replaced by opening the
        // main screen before finishing.
        NavigationUtils.navigateToMain(this);
        finish();
    }
}
