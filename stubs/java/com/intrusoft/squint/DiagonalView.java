// Stand-in for squint's DiagonalView: an ImageView whose bottom edge is cut diagonally.
package com.intrusoft.squint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips the bottom edge at a fixed slope; squint's angle and direction XML attributes are ignored.
 */
public class DiagonalView extends ImageView {
    private final Path path = new Path();

    public DiagonalView(Context context) {
        this(context, null);
    }

    public DiagonalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h * 0.8f);
        path.lineTo(0, h);
        path.close();
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
