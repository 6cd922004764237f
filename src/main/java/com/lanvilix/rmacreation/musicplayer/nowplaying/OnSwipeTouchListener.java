/*
 * Feeds every touch on the view it is attached to into a GestureDetector, whose listener sorts out
 * flings. A fling that is mostly horizontal, longer than 100 pixels and faster than 100 pixels per
 * second calls onSwipeRight or onSwipeLeft. Both are empty here, so a subclass overrides them to
 * act.
 */
package com.lanvilix.rmacreation.musicplayer.nowplaying;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal flings as onSwipeLeft / onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100, SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this listener;
                // returning false here would mean onFling never fires.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // For example, dx = -150, dy = 40 and velocityX = -900 pass all three tests, and
                // because dx is negative, onSwipeLeft is called.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) onSwipeRight();
                    else onSwipeLeft();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
