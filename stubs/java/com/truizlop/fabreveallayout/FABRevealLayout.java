// Stand-in for FABRevealLayout: of its non-FAB children the first is the main view, the second the secondary view; FABs show with the main view.
package com.truizlop.fabreveallayout;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FABRevealLayout extends RelativeLayout {

    public FABRevealLayout(Context context) {
        this(context, null);
    }

    public FABRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        show(true);
    }

    public void revealMainView() {
        show(true);
    }

    public void revealSecondaryView() {
        show(false);
    }

    private void show(boolean main) {
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visible = child instanceof FloatingActionButton ? main : (n++ == 0) == main;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
