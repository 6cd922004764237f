// Stand-in for the app theme engine's ATE: stores a per-key bar config and colours the status/navigation bars.
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;

/**
 * Keeps per-key bar settings in SharedPreferences and colours only the status and navigation bars,
 * with black for a bar set as not coloured; unlike the real engine, toolbars and widgets are not
 * tinted with primary or accent colours.
 */
public final class ATE {

    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_" + (key == null ? "default" : key), Context.MODE_PRIVATE);
    }

    static void apply(Activity activity, String key) {
        SharedPreferences p = prefs(activity, key);
        Window w = activity.getWindow();
        if (p.contains("colored_status_bar")) {
            w.setStatusBarColor(p.getBoolean("colored_status_bar", true)
                    ? p.getInt("status_bar_color", themeColor(activity, android.R.attr.colorPrimaryDark)) : Color.BLACK);
        }
        if (p.contains("colored_nav_bar")) {
            w.setNavigationBarColor(p.getBoolean("colored_nav_bar", false)
                    ? p.getInt("nav_bar_color", themeColor(activity, android.R.attr.colorPrimary)) : Color.BLACK);
        }
    }

    private static int themeColor(Context context, int attr) {
        TypedValue v = new TypedValue();
        return context.getTheme().resolveAttribute(attr, v, true) ? v.data : Color.BLACK;
    }

    public static class Config {
        private final String key;
        private final SharedPreferences.Editor editor;

        Config(Context context, String key) {
            this.key = key;
            editor = prefs(context, key).edit();
        }

        public Config coloredStatusBar(boolean colored) {
            editor.putBoolean("colored_status_bar", colored);
            return this;
        }

        public Config statusBarColor(int color) {
            editor.putInt("status_bar_color", color);
            return this;
        }

        public Config coloredNavigationBar(boolean colored) {
            editor.putBoolean("colored_nav_bar", colored);
            return this;
        }

        public void apply(Activity activity) {
            editor.commit();
            ATE.apply(activity, key);
        }
    }
}
