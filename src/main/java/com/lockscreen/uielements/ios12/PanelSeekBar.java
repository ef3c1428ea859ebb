/*
 * Holds a progress value clamped to 0..100 and redraws on every change. onDraw clips to a rounded
 * tile of the current radius, paints the panel colour, then paints the fill band from the bottom
 * up to the progress height. Touch moves turn the finger height into a value, store it through
 * setProgress and report the clamped result to the listener. isTracking only mirrors whether a
 * finger is down.
 */
package com.lockscreen.uielements.ios12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;

/**
 * A vertical slider drawn as a rounded tile that fills from the bottom. Dragging sets the value
 * from the finger's height: 0 at the bottom edge, 100 at the top.
 */
public class PanelSeekBar extends View {
    /**
     * True while a finger is on the slider, so outside updates can leave it alone.
     */
    public boolean isTracking;

    private int progress;
    private int radius;
    private ProgressListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public interface ProgressListener {
        void onProgressChanged(int value);
    }

    public PanelSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        // Values past either end pin to the edge, so drags beyond the view stop at the ends; for
        // example 130 becomes 100 and -20 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawColor(getResources().getColor(R.color.ios12_panel_default_normal));
        // Top of the fill band: with a height of 200 and progress 25 it is 200 * 75 / 100 = 150,
        // so the bottom quarter is filled.
        canvas.drawRect(0, getHeight() * (100 - progress) / 100f, getWidth(), getHeight(), fillPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger height above the bottom edge as a percentage: with height 200 and y 50,
                // (200 - 50) * 100 / 200 = 75. A finger above or below the view gives a value
                // outside the range, which setProgress clamps.
                int value = Math.round((getHeight() - event.getY()) * 100 / getHeight());
                setProgress(value);
                if (listener != null) {
                    // Reports the stored, clamped value rather than the raw one computed above.
                    listener.onProgressChanged(progress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTracking = false;
                break;
        }
        // Claiming every event, the down included, keeps the later moves coming to this view.
        return true;
    }
}
