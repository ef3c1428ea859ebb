/*
 * Adds the multi-type list role to AinAd: it reports TYPE_AD so SettingAdapter can tell it from
 * group and setting rows, while all ad data stays in the superclass.
 */
package com.valribex.phonex.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valribex.phonex.adapter.SettingAdapter;
import com.valribex.phonex.ainads.AinAd;

/**
 * The ad row of the settings list: an ad, opened in the store by its package name.
 */
public class SettingAinAdItem extends AinAd implements MultiItemEntity {

    public SettingAinAdItem(String title, String pkn, String content, String icon, String bigIcon) {
        super(title, pkn, content, icon, bigIcon);
    }

    @Override
    public int getItemType() {
        return SettingAdapter.TYPE_AD;
    }
}
