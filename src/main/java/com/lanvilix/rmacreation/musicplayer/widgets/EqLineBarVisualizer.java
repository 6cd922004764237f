/*
 * Shows live audio as bars. setPlayer attaches an android Visualizer to an audio session and asks
 * for waveform captures only. Each capture replaces the stored byte array and triggers a redraw,
 * and onDraw samples that array evenly into density bars mirrored about the horizontal middle. The
 * Visualizer is released when a new session is set and when the view leaves the window, so only
 * one capture object is held at a time.
 */
package com.lanvilix.rmacreation.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of an audio session as a row of vertical bars around the middle line,
 * captured through android.media.audiofx.Visualizer.
 */
public class EqLineBarVisualizer extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A float to match the setter; onDraw truncates it to a whole bar count and draws nothing
     * below 1.
     */
    private float density = 50;
    private byte[] bytes;
    private Visualizer visualizer;

    public EqLineBarVisualizer(Context context) {
        this(context, null);
    }

    public EqLineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Number of bars across the width. */
    public void setDensity(float density) {
        this.density = density;
        invalidate();
    }

    public void setPlayer(int audioSessionId) {
        if (visualizer != null) {
            visualizer.release();
        }
        // The previous capture is released above before a new one is opened on the new session.
        visualizer = new Visualizer(audioSessionId);
        // 256 lies within every device's capture size range.
        visualizer.setCaptureSize(256);
        // Captures at half the maximum rate (the Visualizer API counts rates in millihertz), with
        // waveform on and FFT off, so only onWaveFormDataCapture is called.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                // Keeps the array the Visualizer passes in; the next onDraw reads it.
                bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        // Enabled last, because the Visualizer does not accept a capture size change while it is
        // enabled.
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0 || density < 1) {
            return;
        }
        int bars = (int) density;
        float barWidth = getWidth() / (float) bars;
        float middle = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            // Picks samples evenly across the capture: with 256 bytes and 50 bars, bar i reads
            // index i*256/50, so bar 1 reads 5 and bar 49 reads 250. Waveform bytes are unsigned
            // 8-bit with 128 as silence, so & 0xFF minus 128 gives -128..127.
            int sample = (bytes[i * bytes.length / bars] & 0xFF) - 128;
            // Height grows with loudness and is at least 1 px each side, so silence still shows as
            // a thin line. Sample 64 in a 200 px tall view gives half = 64/128*100 = 50.
            float half = Math.max(1, Math.abs(sample) / 128f * middle);
            float left = i * barWidth;
            // Each bar fills the middle 70% of its slot, with a 15% gap on each side.
            canvas.drawRect(left + barWidth * 0.15f, middle - half, left + barWidth * 0.85f, middle + half, paint);
        }
    }
}
