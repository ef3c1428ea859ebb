/*
 * Accepts a down only inside a top strip 40 dp tall, then reports the downward distance on each
 * move, together with a threshold of a quarter of the view height. A release short of that
 * threshold reports offset 0 so the listener can spring back. Tracking is cleared on every up or
 * cancel. While swiping is disabled, the view claims no touches.
 */
package com.lockscreen.uielements.ios12x;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-screen layer that follows a drag starting in the top strip, as the control center
 * opens. A drag released short of a quarter of the height springs back. Touches elsewhere pass to
 * the views below.
 */
public class SwipeDownView extends View {

    /**
     * offset is how far the finger has moved down; fullscreen is true once it reaches length.
     */
    public interface SwipeListener {
        void onSwiping(int offset, int length, boolean fullscreen);
    }

    private static final int STRIP_DP = 40;

    private SwipeListener listener;
    private boolean swipeAble = true;
    private boolean tracking;
    private float downY;

    public SwipeDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    /**
     * Forgets a drag in progress.
     */
    public void reset() {
        tracking = false;
    }

    /**
     * The threshold comes from the current height: with a height of 800, length is 200 and
     * fullscreen turns true once offset reaches 200.
     */
    private void swipe(int offset) {
        int length = getHeight() / 4;
        listener.onSwiping(offset, length, offset >= length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeAble) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Converts the strip to pixels: at density 3, a down below y = 120 is refused and
                // passes to the views under this one.
                if (event.getY() > STRIP_DP * getResources().getDisplayMetrics().density) {
                    return false;
                }
                downY = event.getY();
                tracking = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    // Movement above the starting point is clamped to 0, so the reported offset is
                    // never negative.
                    swipe((int) Math.max(0, event.getY() - downY));
                }
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Uses the same quarter height as swipe. A release at or past it sends nothing
                // more, which leaves the listener at its last offset.
                if (tracking && event.getY() - downY < getHeight() / 4) {
                    swipe(0);
                }
                boolean handled = tracking;
                reset();
                return handled;
        }
        return tracking;
    }
}
