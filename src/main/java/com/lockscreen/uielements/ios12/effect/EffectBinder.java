/*
 * Holds the press settings and swaps a config object into a PressEffect, which reads it on each
 * down event.
 */
package com.lockscreen.uielements.ios12.effect;

/**
 * Gives a press effect the settings it uses while a view is pressed.
 */
public class EffectBinder {

    /**
     * What a press does: shrink (or grow) the view to {@code scale} and dim it to half.
     */
    public static class EffectConfig {
        public boolean scaleOnPress = true;
        public boolean alphaEnabled = true;
        public float scale = 0.9f;
    }

    public static void bind(PressEffect effect, EffectConfig config) {
        // The object itself is stored, so later changes to its fields reach the effect.
        effect.config = config;
    }
}
