/*
 * Builds plain filled rounded-rectangle drawables for the control center tiles and holds fixed
 * ARGB colours for the wireless buttons' on and off states. Each call returns a new drawable, so
 * no two tiles share one.
 */
package com.lockscreen.uielements.ios12;

import android.graphics.drawable.GradientDrawable;

/**
 * Rounded backgrounds for the control center tiles and the colours of the wireless buttons.
 */
public class ShapeUtils {
    public static final int AIRPLANE_OFF_COLOR = 0xFF5A5A5E;
    public static final int CELLULAR_OFF_COLOR = 0xFF5A5A5E;
    public static final int WIFI_ON_COLOR = 0xFF0A84FF;
    public static final int WIFI_OFF_COLOR = 0xFF5A5A5E;
    public static final int BLUETOOTH_ON_COLOR = 0xFF0A84FF;
    public static final int BLUETOOTH_OFF_COLOR = 0xFF5A5A5E;

    /**
     * A filled rectangle of the given colour whose corners have the given radius in pixels.
     */
    public static GradientDrawable createRoundRect(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A radius of 0 gives square corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
