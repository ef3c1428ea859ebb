package com.valribex.phonex.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valribex.phonex.adapter.SettingAdapter;

/**
 * The ad row of the settings list: an app to promote, opened in the store by its package name.
 * The row shows the small icon only, so the big icon is not kept.
 */
public class SettingAinAdItem implements MultiItemEntity {
    private final String title;
    private final String pkn;
    private final String content;
    private final String icon;

    public SettingAinAdItem(String title, String pkn, String content, String icon, String bigIcon) {
        this.title = title;
        this.pkn = pkn;
        this.content = content;
        this.icon = icon;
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

    @Override
    public int getItemType() {
        return SettingAdapter.TYPE_AD;
    }
}
