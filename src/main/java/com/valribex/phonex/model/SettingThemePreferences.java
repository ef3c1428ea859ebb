/*
 * An immutable pair of a theme id and its slide text, both set in the constructor and only read
 * back through getters.
 */
package com.valribex.phonex.model;

/**
 * A theme's stored settings: the slide-to-unlock text shown on the lock screen ("" for the
 * default hint).
 */
public class SettingThemePreferences {
    private final int themeId;
    private final String slideText;

    public SettingThemePreferences(int themeId, String slideText) {
        this.themeId = themeId;
        this.slideText = slideText;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getSlideText() {
        return slideText;
    }
}
