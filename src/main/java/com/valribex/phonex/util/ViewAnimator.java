/*
 * Stateless static helpers that each start one android.view.animation Animation on the given view;
 * starting one replaces any animation the view is already running.
 */
package com.valribex.phonex.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Small view animations of the lock screen's swipe hint.
 */
public class ViewAnimator {

    public static void fadeIn(View view, long duration) {
        // Made visible before the fade starts so the view is drawn while alpha rises from 0 to 1.
        view.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * The view is invisible at once; the running animation still draws it until it ends.
     */
    public static void fadeOut(View view, long duration) {
        view.setVisibility(View.INVISIBLE);
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Nudges the view up by half its height and back.
     */
    public static void animateIcon(View view, long duration) {
        // Moves on the Y axis only, from 0 to minus half the view's own height.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
        // Half the duration each way: with one reverse repeat, a duration of 600 gives 300 ms up
        // and 300 ms back, 600 ms in all.
        animation.setDuration(duration / 2);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }
}
