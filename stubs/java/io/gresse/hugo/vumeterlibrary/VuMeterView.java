// Stand-in for VuMeterView: a view drawing animated level bars.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Always draws three white bars and ignores the library's XML attributes for bar count, colour and
 * speed.
 */
public class VuMeterView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint();

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) (BARS * 2 - 1);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            double level = 0.2 + 0.8 * Math.abs(Math.sin(t / (250.0 + 90 * i) + i));
            canvas.drawRect(i * 2 * w, (float) (getHeight() * (1 - level)), i * 2 * w + w, getHeight(), paint);
        }
        if (getVisibility() == VISIBLE) postInvalidateDelayed(80);
    }
}
