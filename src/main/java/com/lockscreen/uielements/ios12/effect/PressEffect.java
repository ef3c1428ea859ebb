/*
 * Supplies a touch listener that, on down, saves the view's current scale and alpha, then scales
 * by config.scale and dims if the config asks. On up or cancel it puts the saved values back. An
 * up whose point lies inside the view's bounds then calls the click listener. The saved values are
 * shared between a down and its release, so one effect handles one press at a time.
 */
package com.lockscreen.uielements.ios12.effect;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback for a view: while pressed it is scaled and dimmed as its config says, and a
 * release inside the view counts as a click.
 */
public class PressEffect {
    /**
     * Starts with the default settings, so an effect that EffectBinder never touched still shrinks
     * to 0.9 and dims.
     */
    EffectBinder.EffectConfig config = new EffectBinder.EffectConfig();
    private View.OnClickListener clickListener;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float alpha = 1f;

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * The listener reads the config and click listener at touch time, so they may be set after
     * it is attached.
     */
    public View.OnTouchListener getTouchListener() {
        return this::onTouch;
    }

    private boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The view's own scale and alpha are kept, so the release puts them back.
                scaleX = v.getScaleX();
                scaleY = v.getScaleY();
                alpha = v.getAlpha();
                if (config.scaleOnPress) {
                    v.setScaleX(scaleX * config.scale);
                    v.setScaleY(scaleY * config.scale);
                }
                if (config.alphaEnabled) {
                    v.setAlpha(0.5f);
                }
                break;
            case MotionEvent.ACTION_UP:
                restore(v);
                float x = event.getX();
                float y = event.getY();
                // Event coordinates are relative to the view, so a release counts only when 0 <= x
                // < width and 0 <= y < height; with a width of 100, a release at x = 100 is
                // outside and no click fires.
                if (clickListener != null && x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight()) {
                    clickListener.onClick(v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                restore(v);
                break;
        }
        // Returning true consumes every event, the down included, which keeps the up and cancel
        // coming to this listener; the view's own touch handling does not run.
        return true;
    }

    private void restore(View v) {
        v.setScaleX(scaleX);
        v.setScaleY(scaleY);
        v.setAlpha(alpha);
    }
}
