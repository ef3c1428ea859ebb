/*
 * An eagerly created singleton that hands out system font families looked up by name, so the look
 * follows the device's own sans-serif.
 */
package com.valribex.phonex.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the lock screen: a thin one for the clock and the plain one for text.
 */
public class FontHelper {
    private static final FontHelper instance = new FontHelper();

    public static FontHelper getInstance() {
        return instance;
    }

    public Typeface getTextTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getTimeTypeface(Context context) {
        // Falls back to the default sans-serif on a system without a thin family.
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }
}
