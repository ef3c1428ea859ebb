/*
 * Adds a white rounded bar, sized in dp, at the bottom of the frame and moves it with a drag that
 * must begin in the bottom 60 dp strip. The first move sends onSwipeStart, and each move shifts
 * the bar and reports the content's bottom edge. On release, the view sends onSwipeEnd if the
 * finger rose more than a third of the height; otherwise it reports the rest position so the
 * content springs back. Every fullscreen argument carries the protective flag, and startUnlock
 * plays the same sequence without touches.
 */
package com.lockscreen.uielements.ios12x;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A full-screen layer with a small bar at the bottom. A drag that starts in the bottom strip and
 * goes up a third of the height unlocks; a shorter one springs back. The bar follows the finger.
 * Touches elsewhere pass to the views below.
 */
public class SwipeToUnlockView extends FrameLayout {

    /**
     * offset is where the dragged content's bottom edge is, from getHeight() (at rest) down to 0.
     * fullscreen is true when a pass code protects the screen.
     */
    public interface SwipeListener {
        void onSwiping(int offset, int length, boolean fullscreen);

        void onSwipeStart(boolean fullscreen);

        void onSwipeEnd(boolean fullscreen);
    }

    private static final int STRIP_DP = 60;

    private final View indicatorView;
    private SwipeListener listener;
    private boolean protective;
    private float downY;
    private boolean started;

    public SwipeToUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bar = new GradientDrawable();
        bar.setColor(Color.WHITE);
        bar.setCornerRadius(3 * density);
        indicatorView = new View(context);
        indicatorView.setBackground(bar);
        // The bar is 134 by 5 dp; at density 3 that is 402 by 15 pixels, placed 24 pixels above
        // the bottom edge.
        LayoutParams params = new LayoutParams((int) (134 * density), (int) (5 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * density);
        addView(indicatorView, params);
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void setProtective(boolean protective) {
        this.protective = protective;
    }

    public boolean isProtective() {
        return protective;
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    /**
     * Puts the bar back at the bottom.
     */
    public void reset() {
        indicatorView.setTranslationY(0);
    }

    /**
     * Runs a whole swipe at once, as if the user had swiped to the top.
     */
    public void startUnlock() {
        // Reports offset 0, the fully raised position, so the listener sees a finished swipe; the
        // bar itself is not moved.
        listener.onSwipeStart(protective);
        listener.onSwiping(0, getLength(), protective);
        listener.onSwipeEnd(protective);
    }

    private int getLength() {
        // On a view 1800 pixels tall, the unlock distance is 600.
        return getHeight() / 3;
    }

    private int getOffset(MotionEvent event) {
        // The rise is downY minus the current y. With height 1800, a down at 1750 and a move to
        // 1150, the offset is 1800 - 600 = 1200. Moving below the down point would exceed the
        // height, so the result is clamped to 0..height.
        int offset = (int) (getHeight() - (downY - event.getY()));
        return Math.max(0, Math.min(getHeight(), offset));
    }

    /**
     * A drag refused at its down event sends nothing more here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float strip = STRIP_DP * getResources().getDisplayMetrics().density;
                // At density 3 on a view 1800 tall, a down above y = 1620 is refused and passes to
                // the views below.
                if (event.getY() < getHeight() - strip) {
                    return false;
                }
                downY = event.getY();
                // The start is sent on the first move, not on the down, so a plain tap never
                // reaches the listener.
                started = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!started) {
                    started = true;
                    listener.onSwipeStart(protective);
                }
                int offset = getOffset(event);
                // Offset minus height is zero at rest and negative as the finger rises, so the bar
                // lifts by exactly the rise.
                indicatorView.setTranslationY(offset - getHeight());
                listener.onSwiping(offset, getLength(), protective);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (started) {
                    // Height minus offset is the rise. In the example above, a rise of 600 is not
                    // more than 600, so that release springs back.
                    if (getHeight() - getOffset(event) > getLength()) {
                        listener.onSwipeEnd(protective);
                    } else {
                        // Reports the rest position so the listener can drop the content back.
                        listener.onSwiping(getHeight(), getLength(), protective);
                    }
                }
                // The bar returns to the bottom on every release, whether or not the screen
                // unlocked.
                reset();
                break;
        }
        // Returning true even for events with nothing to do keeps the rest of an accepted drag
        // coming here.
        return true;
    }
}
