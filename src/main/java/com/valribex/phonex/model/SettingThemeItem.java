/*
 * A settings-list row for one theme that keeps the title's string resource and reports
 * SettingAdapter.TYPE_THEME as its item type.
 */
package com.valribex.phonex.model;

import com.valribex.phonex.adapter.SettingAdapter;

/**
 * A theme row of the settings list. The id is the theme's index; checked marks the theme in use.
 */
public class SettingThemeItem extends SettingItem {
    private final int titleRes;

    public SettingThemeItem(int id, int titleRes) {
        super(id);
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getItemType() {
        return SettingAdapter.TYPE_THEME;
    }
}
