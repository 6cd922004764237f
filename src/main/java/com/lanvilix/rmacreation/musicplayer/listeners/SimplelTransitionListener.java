/*
 * Implements every Transition.TransitionListener callback as a no-op, so a subclass overrides only
 * the events it handles.
 */
package com.lanvilix.rmacreation.musicplayer.listeners;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;

/** A Transition.TransitionListener with empty methods; subclasses override what they need. */
@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class SimplelTransitionListener implements Transition.TransitionListener {
    /**
     * Transition exists only from KitKat on, so code creating these listeners has to run on that
     * API level or later.
     */
    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
