/*
 * Shows and hides a view with a scale-and-fade animation on its ViewPropertyAnimator. scaleIn
 * makes the view visible and grows it from nothing to full size in 200 ms. scaleOut shrinks and
 * fades the view, then marks it invisible, and tells an optional ScaleCallback when the animation
 * starts and ends.
 */
package com.lanvilix.rmacreation.musicplayer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class FabAnimationUtils {

    private static final long DEFAULT_DURATION = 200L;

    public interface ScaleCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public static void scaleIn(final View fab) {
        fab.setVisibility(View.VISIBLE);
        // Starting from zero scale and alpha makes the animation begin from nothing, even if the
        // view was already showing.
        fab.setScaleX(0f);
        fab.setScaleY(0f);
        fab.setAlpha(0f);
        // setListener(null) drops a listener left by scaleOut, which would otherwise hide the view
        // again when this animation ends.
        fab.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(DEFAULT_DURATION)
                .setInterpolator(new DecelerateInterpolator()).setListener(null).start();
    }

    /** Shrinks the view away and hides it; a duration of 0 uses the default. */
    public static void scaleOut(final View fab, long duration, final ScaleCallback callback) {
        fab.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(duration > 0 ? duration : DEFAULT_DURATION)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (callback != null) callback.onAnimationStart();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE keeps the view's space in the layout, unlike GONE.
                        fab.setVisibility(View.INVISIBLE);
                        if (callback != null) callback.onAnimationEnd();
                    }
                }).start();
    }
}
