/*
 * Activity base class whose theme-engine key always comes from Helpers.getATEKey, so every
 * subclass resolves its theme through that one lookup.
 */
package com.lanvilix.rmacreation.musicplayer.activities;

import android.support.annotation.Nullable;

import com.lanvilix.rmacreation.musicplayer.utils.Helpers;
import com.afollestad.appthemeengine.ATEActivity;

public class BaseThemedActivity extends ATEActivity {

    @Nullable
    @Override
    public String getATEKey() {
        return Helpers.getATEKey(this);
    }
}
