/*
 * Builds the theme rows from a fixed array of name resources and numbers them by position.
 */
package com.valribex.phonex;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.model.SettingThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in lock screen themes. A theme's id is its index in this list.
 */
public class ThemeRepository {
    private static final int[] NAMES = {
            R.string.settings_theme_ios13, R.string.settings_theme_ios12, R.string.settings_theme_ios11};

    /** A new list of new theme rows, so callers may change their checked state freely. */
    public static List<SettingThemeItem> getThemes() {
        List<SettingThemeItem> themes = new ArrayList<>();
        // Ids follow array order, so reordering NAMES changes which theme an id means.
        for (int id = 0; id < NAMES.length; id++) {
            themes.add(new SettingThemeItem(id, NAMES[id]));
        }
        return themes;
    }
}
