/*
 * Reveals a menu behind the content by animating the last child. openSideMenu slides it right by
 * 70% of the width and scales it to 80%, and closeSideMenu animates it back. The open flag changes
 * at once, while the listener hears onSideMenuOpened or onSideMenuClosed only when each 300 ms
 * animation ends. onSideMenuFirstReveal fires once per layout, on the first open. While the menu
 * is open, this layout takes touches at or right of the content's x, and a finger lift there
 * closes the menu.
 */
package com.lanvilix.rmacreation.musicplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu layout: the first child is the menu, the last child is the content, which slides aside
 * (and shrinks a little) to show the menu.
 */
public class SlideSideMenuTransitionLayout extends FrameLayout {

    public interface SlideSideMenuStateListener {
        void onSideMenuOpened();

        void onSideMenuClosed();

        void onSideMenuFirstReveal();
    }

    private static final long DURATION = 300;
    private SlideSideMenuStateListener listener;
    /**
     * revealed is never reset, which limits the first-reveal callback to one call.
     */
    private boolean open, revealed;

    public SlideSideMenuTransitionLayout(Context context) {
        super(context);
    }

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSideMenuStateListener(SlideSideMenuStateListener listener) {
        this.listener = listener;
    }

    public boolean isSideMenuOpen() {
        return open;
    }

    private View content() {
        // In a FrameLayout the last child is drawn on top, so it covers the menu at index 0.
        return getChildAt(getChildCount() - 1);
    }

    public void openSideMenu() {
        // Returns early when the menu is already open or there are fewer than two children, so a
        // repeat call starts no animation and fires no callbacks.
        if (open || getChildCount() < 2) return;
        open = true;
        if (!revealed) {
            revealed = true;
            if (listener != null) listener.onSideMenuFirstReveal();
        }
        // Scaling is about the view's pivot, by default its centre: with a width of 1000, the
        // content moves 700 px and shrinks to 800 px, so its visible left edge ends at 800.
        content().animate().translationX(getWidth() * 0.7f).scaleX(0.8f).scaleY(0.8f).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSideMenuOpened();
                    }
                });
    }

    public void closeSideMenu() {
        if (!open || getChildCount() < 2) return;
        // The flag flips before the animation, so isSideMenuOpen and touch handling see the closed
        // state straight away.
        open = false;
        content().animate().translationX(0).scaleX(1f).scaleY(1f).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSideMenuClosed();
                    }
                });
    }

    // While open, a touch on the slid content closes the menu.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getX() is left plus translationX and ignores scale, so with a width of 1000 and the menu
        // open the boundary is x 700; touches left of it reach the menu.
        return (open && ev.getX() >= content().getX()) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (open && ev.getX() >= content().getX()) {
            // Consumes the whole gesture on the content but closes only on the lift, so a down or
            // a move there does nothing else.
            if (ev.getAction() == MotionEvent.ACTION_UP) closeSideMenu();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
