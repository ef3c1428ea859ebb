/*
 * Presses a 100 by 100 View wired to a PressEffect's touch listener at its centre and checks scale
 * and alpha during and after the gesture, and whether a click fires. One sequence covers the
 * defaults, a bound config with a larger scale and no fade, and a config with scaling off. The
 * click counter is shared across the three presses, so a count still at 1 after the later ones
 * means they did not click.
 */
package com.lockscreen.uielements.ios12.effect;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PressEffectTest {
    private int clicks;

    private View press(EffectBinder.EffectConfig config) {
        View view = new View(RuntimeEnvironment.getApplication());
        // Bounds the view so that x 150 lies outside it.
        view.layout(0, 0, 100, 100);
        PressEffect effect = new PressEffect();
        view.setOnTouchListener(effect.getTouchListener());
        // Null leaves the effect unbound, giving the defaults of scale 0.9 and alpha 0.5 checked
        // below.
        if (config != null) {
            EffectBinder.bind(effect, config);
        }
        effect.setOnClickListener(v -> clicks++);
        touch(view, MotionEvent.ACTION_DOWN, 50);
        return view;
    }

    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 50, 0));
    }

    @Test
    public void pressScalesAndFadesAsConfiguredAndClicksOnReleaseInside() {
        View view = press(null);
        assertEquals(0.9f, view.getScaleX(), 0.001f);
        assertEquals(0.5f, view.getAlpha(), 0.001f);
        touch(view, MotionEvent.ACTION_UP, 50);
        assertEquals(1f, view.getScaleY(), 0.001f);
        assertEquals(1f, view.getAlpha(), 0.001f);
        assertEquals(1, clicks);

        EffectBinder.EffectConfig config = new EffectBinder.EffectConfig();
        config.scale = 1.5f;
        config.alphaEnabled = false;
        view = press(config);
        assertEquals(1.5f, view.getScaleY(), 0.001f);
        assertEquals(1f, view.getAlpha(), 0.001f);
        // Released outside the bounds, so no click and clicks stays 1.
        touch(view, MotionEvent.ACTION_UP, 150);
        assertEquals(1f, view.getScaleX(), 0.001f);
        assertEquals(1, clicks);

        config = new EffectBinder.EffectConfig();
        config.scaleOnPress = false;
        view = press(config);
        assertEquals(1f, view.getScaleX(), 0.001f);
        assertEquals(0.5f, view.getAlpha(), 0.001f);
        // A cancel restores alpha but never clicks.
        touch(view, MotionEvent.ACTION_CANCEL, 50);
        assertEquals(1f, view.getAlpha(), 0.001f);
        assertEquals(1, clicks);
    }
}
