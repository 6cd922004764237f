// Stand-in for the Sneaker library: a banner at the top of the activity's content that hides after a delay.
package com.irozon.sneaker;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds the banner by hand and adds it to the top of the activity's content view, so it appears
 * and disappears at once without the library's sliding animation. A click on the banner removes
 * it. With auto-hide, the banner is also removed after the duration in milliseconds.
 */
public class Sneaker {
    private final Activity activity;
    private int icon;
    private String title;
    private String message;
    private int titleColor = android.R.color.white;
    private int messageColor = android.R.color.white;
    private int duration = 3000;
    private boolean autoHide = true;
    private int height = 80;

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public Sneaker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sneaker setTitle(String title, int colorRes) {
        titleColor = colorRes;
        return setTitle(title);
    }

    public Sneaker setMessage(String message, int colorRes) {
        this.message = message;
        messageColor = colorRes;
        return this;
    }

    public Sneaker setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public Sneaker autoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public Sneaker setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * The colour is used as an ARGB value as given; nothing is shown if the activity has no
     * content view.
     */
    public void sneak(int backgroundColor) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) return;
        final LinearLayout banner = new LinearLayout(activity);
        banner.setBackgroundColor(backgroundColor);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        banner.setPadding(pad, 0, pad, 0);
        if (icon != 0) {
            ImageView iv = new ImageView(activity);
            iv.setImageResource(icon);
            banner.addView(iv, new LinearLayout.LayoutParams(dp(32), dp(32)));
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        if (title != null) texts.addView(text(title, titleColor, Typeface.BOLD));
        if (message != null) texts.addView(text(message, messageColor, Typeface.NORMAL));
        banner.addView(texts);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content.removeView(banner);
            }
        });
        content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(height), Gravity.TOP));
        if (autoHide) {
            banner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    content.removeView(banner);
                }
            }, duration);
        }
    }

    private TextView text(String s, int colorRes, int style) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextColor(ContextCompat.getColor(activity, colorRes));
        tv.setTypeface(Typeface.DEFAULT, style);
        return tv;
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }
}
