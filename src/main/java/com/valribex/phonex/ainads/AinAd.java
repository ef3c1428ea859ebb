/*
 * Holds one ad as five strings fixed at construction and read only through the getters;
 * SettingAinAdItem extends it so an ad can sit in the settings list.
 */
package com.valribex.phonex.ainads;

/**
 * One ad from the ad SDK: an app to promote with its package name, texts and icon addresses.
 */
public class AinAd {
    private final String title;
    private final String pkn;
    private final String content;
    private final String icon;
    private final String big_icon;

    /**
     * No argument is checked, so any value may be null and the getters return whatever was passed.
     */
    public AinAd(String title, String pkn, String content, String icon, String big_icon) {
        this.title = title;
        this.pkn = pkn;
        this.content = content;
        this.icon = icon;
        this.big_icon = big_icon;
    }

    public String getTitle() {
        return title;
    }

    public String getPkn() {
        return pkn;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getBig_icon() {
        return big_icon;
    }
}
