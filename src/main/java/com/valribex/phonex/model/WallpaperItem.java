/*
 * An immutable holder of one wallpaper url string, set once in the constructor and read through
 * getUrl.
 */
package com.valribex.phonex.model;

/**
 * The lock screen wallpaper: a built-in drawable name (such as "wallpaper_2") or the absolute path
 * of a picked image.
 */
public class WallpaperItem {
    private final String url;

    public WallpaperItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
