/*
 * Sets a floating action button's background tint to one colour for every state.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

public class ATEUtils {

    public static void setFabBackgroundTint(FloatingActionButton fab, int color) {
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
