/*
 * Draws a round progress dial and turns touches into progress values. The constructor gives two
 * stroked paints the same width. onDraw fits a square ring centred in the view, inset by that
 * width, and sweeps a coloured arc from 12 o'clock in proportion to progress over max. A touch
 * goes through progressAt, which maps the finger's angle around the centre to a value, and then
 * through the private setProgress, which clamps it to 0..max, reports it to the listener with
 * fromUser true and redraws. The public setProgress takes the same path with fromUser false.
 */
package com.lanvilix.rmacreation.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round dial: a grey ring with a coloured arc for the progress, clockwise from the top. Dragging
 * around the centre sets the progress.
 */
public class CircularSeekBar extends View {

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(CircularSeekBar seekBar);

        void onStartTrackingTouch(CircularSeekBar seekBar);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private OnCircularSeekBarChangeListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels; both paints share it, so the progress arc lies exactly on top of the
        // grey ring.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#40FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Round caps make each end of the arc reach half a stroke width past the swept angle.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * The stored progress is left as it is; only later setProgress calls clamp to the new max.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /** Takes a colour resource, as the callers pass R.color ids. */
    public void setCircleProgressColor(int colorRes) {
        progressPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps before notifying, so the listener only ever gets a value in 0..max; with max 100, a
     * value of 130 becomes 100. The listener is called even when the value is unchanged.
     */
    private void setProgress(int value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the whole stroke and its caps inside the view; a
        // 200x100 px view gives size 100 and a box from x 50+stroke to 150-stroke.
        float inset = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        // Android arc angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock; the max >
        // 0 check avoids dividing by zero. Progress 25 of 100 sweeps 90 degrees.
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        if (max > 0) {
            canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once the drag has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                setProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Angle clockwise from 12 o'clock, as a share of max. */
    private int progressAt(float x, float y) {
        // atan2(dx, -dy) measures the angle clockwise from straight up, because screen y grows
        // downward: a touch right of centre gives 90, one below gives 180, and one left gives -90,
        // which becomes 270. Right of centre with max 100 gives round(90/360*100) = 25, and a
        // touch just left of the top rounds to max.
        double angle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
        if (angle < 0) angle += 360;
        return (int) Math.round(angle / 360 * max);
    }
}
