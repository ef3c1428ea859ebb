/*
 * A settings row that reports TYPE_SETTING; its title resource and whether it has a switch are
 * fixed, while the checked state can change.
 */
package com.valribex.phonex.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valribex.phonex.adapter.SettingAdapter;

/**
 * A row of the settings list. The id is the row's title string resource; a row without a switch
 * is an action row.
 */
public class SettingItem implements MultiItemEntity {
    private final int id;
    private final boolean hasSwitch;
    /**
     * Meaningful only for rows with a switch; the constructor does not enforce that.
     */
    private boolean checked;

    public SettingItem(int id) {
        // An action row: no switch, and checked stays false unless setChecked is called.
        this(id, false, false);
    }

    public SettingItem(int id, boolean hasSwitch, boolean checked) {
        this.id = id;
        this.hasSwitch = hasSwitch;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public boolean hasSwitch() {
        return hasSwitch;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return SettingAdapter.TYPE_SETTING;
    }
}
