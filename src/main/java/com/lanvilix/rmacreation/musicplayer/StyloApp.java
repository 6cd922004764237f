/*
 * Runs once per process when the app starts, before any activity: the shared image loader gets its
 * default configuration from this context, then MpPer is initialized.
 */
package com.lanvilix.rmacreation.musicplayer;

import android.app.Application;

import com.lanvilix.rmacreation.musicplayer.permissions.MpPer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class StyloApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MpPer.init(this);
    }
}
