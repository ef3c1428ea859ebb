/*
 * Maps SettingPreferences, per-theme slide texts and the wallpaper to keys of one private
 * "settings" preferences file. load starts from a fresh SettingPreferences and uses each field's
 * initial value as the read default, and save writes every field in one apply, so the two must
 * list the same keys with the same types. Slide texts use one key per theme id, and the wallpaper
 * is stored as its URL alone.
 */
package com.valribex.phonex.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.valribex.phonex.ThemeRepository;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.model.SettingThemeItem;
import com.valribex.phonex.model.SettingThemePreferences;
import com.valribex.phonex.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the settings, each theme's slide-to-unlock text and the wallpaper in the "settings"
 * SharedPreferences, one key per value.
 */
public class SettingsStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** Reads the stored settings; a value never saved keeps SettingPreferences' default. */
    public static SettingPreferences load(Context context) {
        SharedPreferences p = prefs(context);
        // Its field values double as read defaults: on a fresh install lockEnabled comes back true
        // and the pass code and carrier come back empty.
        SettingPreferences s = new SettingPreferences();
        s.setLockEnabled(p.getBoolean("lock_enabled", s.isLockEnabled()));
        s.setForeground(p.getBoolean("foreground", s.isForeground()));
        s.setUsingThemeIndex(p.getInt("using_theme_index", s.getUsingThemeIndex()));
        s.setPassCodeValues(p.getString("pass_code_values", s.getPassCodeValues()));
        s.setPassCodeEnabled(p.getBoolean("pass_code_enabled", s.isPassCodeEnabled()));
        s.setNotificationClickEnabled(p.getBoolean("notification_click_enabled", s.isNotificationClickEnabled()));
        s.setPrivateNotification(p.getBoolean("private_notification", s.isPrivateNotification()));
        s.setMusicControlEnabled(p.getBoolean("music_control_enabled", s.isMusicControlEnabled()));
        s.setVibration(p.getBoolean("vibration", s.isVibration()));
        s.setUnlockSound(p.getBoolean("unlock_sound", s.isUnlockSound()));
        s.setTwentyFourFormat(p.getBoolean("twenty_four_format", s.isTwentyFourFormat()));
        s.setBatteryPercentage(p.getBoolean("battery_percentage", s.isBatteryPercentage()));
        s.setCarrier(p.getString("carrier", s.getCarrier()));
        return s;
    }

    public static void save(Context context, SettingPreferences s) {
        // All keys go through one editor and one apply, so readers of this preferences object see
        // either all old or all new values, never a mix.
        prefs(context).edit()
                .putBoolean("lock_enabled", s.isLockEnabled())
                .putBoolean("foreground", s.isForeground())
                .putInt("using_theme_index", s.getUsingThemeIndex())
                .putString("pass_code_values", s.getPassCodeValues())
                .putBoolean("pass_code_enabled", s.isPassCodeEnabled())
                .putBoolean("notification_click_enabled", s.isNotificationClickEnabled())
                .putBoolean("private_notification", s.isPrivateNotification())
                .putBoolean("music_control_enabled", s.isMusicControlEnabled())
                .putBoolean("vibration", s.isVibration())
                .putBoolean("unlock_sound", s.isUnlockSound())
                .putBoolean("twenty_four_format", s.isTwentyFourFormat())
                .putBoolean("battery_percentage", s.isBatteryPercentage())
                .putString("carrier", s.getCarrier())
                .apply();
    }

    /** One entry per built-in theme, with its slide text ("" when none is set). */
    public static List<SettingThemePreferences> getThemes(Context context) {
        SharedPreferences p = prefs(context);
        List<SettingThemePreferences> list = new ArrayList<>();
        // Built from ThemeRepository's list rather than from stored keys, so a theme without saved
        // text still gets an entry and a key for an unknown theme id is ignored. Theme 3 reads key
        // "slide_text_3".
        for (SettingThemeItem theme : ThemeRepository.getThemes()) {
            list.add(new SettingThemePreferences(theme.getId(), p.getString("slide_text_" + theme.getId(), "")));
        }
        return list;
    }

    public static void saveSlideText(Context context, int themeId, String text) {
        // Overwrites any earlier text for that theme under the same key getThemes reads.
        prefs(context).edit().putString("slide_text_" + themeId, text).apply();
    }

    /** The chosen wallpaper, or null when none has been chosen. */
    public static WallpaperItem getWallpaper(Context context) {
        String url = prefs(context).getString("wallpaper", null);
        // Only the URL is stored, so each read builds a new WallpaperItem from it.
        return url == null ? null : new WallpaperItem(url);
    }

    public static void saveWallpaper(Context context, WallpaperItem wallpaper) {
        prefs(context).edit().putString("wallpaper", wallpaper.getUrl()).apply();
    }
}
