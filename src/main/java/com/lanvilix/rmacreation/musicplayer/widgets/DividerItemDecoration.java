/*
 * Draws the theme's android:listDivider drawable as a strip under each visible RecyclerView child.
 * getItemOffsets reserves the same height below every item, so the strip is drawn into space the
 * layout has already left free.
 */
package com.lanvilix.rmacreation.musicplayer.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Draws the theme's list divider below each RecyclerView row (callers only ask for VERTICAL_LIST). */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL_LIST = 1;
    private final Drawable mDivider;
    private final int mHeight;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        // At least 1 px, because a drawable with no intrinsic height reports -1. With no divider
        // the offset is 0 and onDraw returns at once.
        mHeight = mDivider == null ? 0 : Math.max(mDivider.getIntrinsicHeight(), 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            // getBottom is the laid-out edge without translation, so the strip starts exactly
            // where the reserved gap begins.
            int top = parent.getChildAt(i).getBottom();
            mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }
}
