/*
 * Static helpers grouped by use: window and status bar setup, short entrance animations, free
 * storage and the app's own folder, links out of the app, and interstitial ad loading. Several
 * read stored settings through PreferencesUtility, so their effect depends on the user's choices,
 * as in applyFullscreen and getATEKey. The animation helpers share run, which sets a 400 ms
 * decelerating timing. They also share fadeWith, which pairs a motion with a fade in from
 * transparent.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanvilix.rmacreation.musicplayer.activities.MainActivity;

import java.io.File;
import java.util.Locale;

public class Helpers {

    private static final String FEEDBACK_EMAIL = "feedback@mail.example";

    /** The theme engine key for the stored theme, e.g. "light_theme". */
    public static String getATEKey(Context context) {
        return PreferencesUtility.getInstance(context).getTheme() + "_theme";
    }

    // ---- window ----

    /** Lays the screen out behind the status bar; with the full screen setting on, also hides the navigation bar. */
    public static void applyFullscreen(Activity activity) {
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN draws the content under the status bar while
        // keeping the layout insets steady when the bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (PreferencesUtility.getInstance(activity).getFullSwitchValue()) {
            // IMMERSIVE_STICKY lets a swipe from the edge show the bars for a moment; they then
            // hide again on their own.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The flags replace any system UI visibility set before, so calling this with the setting
        // off undoes an earlier full screen.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor needs Lollipop; older devices keep their bar as it is.
        if (TimberUtils.isLollipop()) {
            Window window = activity.getWindow();
            // The colour shows only when the translucent flag is cleared and the window draws the
            // system bar backgrounds itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static void setTranslucentStatus(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** Moves the view down by the status bar height, as the screen is laid out behind it. */
    public static void setStatusBarMargin(Activity activity, View view) {
        // Looks up the platform's own status bar height resource by name; when it is not found,
        // resId is 0 and the height added is 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The height is added to the current margin, so each call on the same view moves it
            // down again.
            params.topMargin += height;
            view.setLayoutParams(params);
        } else {
            // Views whose layout params carry no margins are given extra top padding instead.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void finishMainActivity() {
        // Does nothing when there is no main activity instance.
        if (MainActivity.getInstance() != null) MainActivity.getInstance().finish();
    }

    // ---- animations ----

    private static void run(View view, Animation animation) {
        animation.setDuration(400);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }

    private static AnimationSet fadeWith(Animation animation) {
        // AnimationSet(true) shares the interpolator with both children, and the duration that run
        // sets on the set reaches them too, so the fade and the motion stay in step.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        set.addAnimation(animation);
        return set;
    }

    /** Fades the view in while it slides from the left. */
    public static void animate(View view, Context context) {
        // An x start of -0.2 is a fifth of the view's own width to the left of its place.
        run(view, fadeWith(new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.2f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)));
    }

    public static void animateFromBottom(View view, Activity activity) {
        // Starts one full view height below its place and slides up.
        run(view, fadeWith(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f)));
    }

    public static void animatetoolbar(View view, Activity activity) {
        // Starts one full view height above its place and slides down.
        run(view, fadeWith(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f)));
    }

    /** Fades the image in while it settles from a slight zoom. */
    public static void animateImg(View view, Activity activity) {
        // Starts at 110 % size and shrinks to normal size around the view's centre (pivot 0.5,
        // 0.5).
        run(view, fadeWith(new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)));
    }

    /** Grows the view from nothing to full size. */
    public static void animateScaleSToL(View view, Activity activity) {
        // Not wrapped in fadeWith, so the view is fully opaque while it grows from its centre.
        run(view, new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
    }

    // ---- storage ----

    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; read-only storage reports a different state and counts as
        // unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String formatAvailableKb(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Free blocks times block size gives bytes, and dividing by 1024 gives whole KB in long
        // arithmetic. Locale.US fixes the separator as a comma; for example, 12,640,256 free bytes
        // give "12,344".
        return String.format(Locale.US, "%,d", stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024);
    }

    /** Free external space in KB with thousands separators, e.g. "12,345"; "0" when none is mounted. */
    public static String getAvailableExternalMemorySize() {
        return externalMemoryAvailable() ? formatAvailableKb(Environment.getExternalStorageDirectory()) : "0";
    }

    /** Free internal space in KB with thousands separators. */
    public static String getAvailableInternalMemorySize() {
        return formatAvailableKb(Environment.getDataDirectory());
    }

    /** The folder the app keeps its own image files in: external when mounted, else internal. */
    public static File getUltimateFile(Context context) {
        // getExternalFilesDir can return null even when storage is mounted; in that case the
        // internal files folder is used.
        File dir = externalMemoryAvailable() ? context.getExternalFilesDir(null) : null;
        if (dir == null) dir = context.getFilesDir();
        // Creates the folder if it is missing so callers can write into it at once.
        dir.mkdirs();
        return dir;
    }

    // ---- outside the app ----

    public static void openMarket(Context context) {
        try {
            // Tries the store app's market: scheme first; if no app handles it, the catch opens
            // the same listing through the store's web address.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static void sendEmail(Context context) {
        // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        email.putExtra(Intent.EXTRA_SUBJECT, "Stylo Feedback");
        context.startActivity(Intent.createChooser(email, "Send Feedback"));
    }

    // ---- ads ----

    public static String getAdTestDeviceId() {
        return "TEST_DEVICE_ID";
    }

    public static void loadInterstitialOne(InterstitialAd interstitialAd) {
        // Each call builds a new request that names the fixed test device id, so that device is
        // served test ads.
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(getAdTestDeviceId()).build());
    }
}
