/*
 * Now-playing screen that builds one of six fragment styles from the stored now-playing index each
 * time onCreate runs. It inherits the service binding and the broadcast relay from BaseActivity.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanvilix.rmacreation.musicplayer.R;
import com.lanvilix.rmacreation.musicplayer.nowplaying.Timber1;
import com.lanvilix.rmacreation.musicplayer.nowplaying.Timber2;
import com.lanvilix.rmacreation.musicplayer.nowplaying.Timber3;
import com.lanvilix.rmacreation.musicplayer.nowplaying.Timber4;
import com.lanvilix.rmacreation.musicplayer.nowplaying.Timber5;
import com.lanvilix.rmacreation.musicplayer.nowplaying.Timber6;
import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.lanvilix.rmacreation.musicplayer.utils.PreferencesUtility;

/**
 * Hosts the now-playing style picked in NowPlayingTheme (index 0..5 for Timber1..Timber6).
 */
public class NowPlayingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);
        // The status bar is made translucent only on Lollipop (API 21) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Helpers.setTranslucentStatus(this);
        }
        Fragment fragment;
        // Indexes 0 to 4 map to Timber1 through Timber5; 5 and any other value, such as a stored 9
        // or -1, fall to Timber6.
        switch (PreferencesUtility.getInstance(this).getNowPlayingIndex()) {
            case 0: fragment = new Timber1(); break;
            case 1: fragment = new Timber2(); break;
            case 2: fragment = new Timber3(); break;
            case 3: fragment = new Timber4(); break;
            case 4: fragment = new Timber5(); break;
            default: fragment = new Timber6();
        }
        // Uses replace rather than add, so after recreation the restored fragment in the container
        // is swapped for the newly built one instead of a second style being stacked on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
