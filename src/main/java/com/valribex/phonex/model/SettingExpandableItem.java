/*
 * A header that owns a growing list of child rows, added one at a time with addSubItem; it reports
 * TYPE_GROUP to SettingAdapter.
 */
package com.valribex.phonex.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valribex.phonex.adapter.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A group header of the settings list with the rows that belong under it.
 */
public class SettingExpandableItem implements MultiItemEntity {
    private final int titleRes;
    private final List<MultiItemEntity> subItems = new ArrayList<>();

    public SettingExpandableItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void addSubItem(MultiItemEntity item) {
        subItems.add(item);
    }

    public List<MultiItemEntity> getSubItems() {
        // Returns the live list, so callers see later additions and can change it themselves.
        return subItems;
    }

    public MultiItemEntity getSubItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the sub items.
        return subItems.get(position);
    }

    @Override
    public int getItemType() {
        return SettingAdapter.TYPE_GROUP;
    }
}
