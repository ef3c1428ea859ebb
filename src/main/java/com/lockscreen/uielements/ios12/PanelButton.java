/*
 * Keeps a tile's checked flag, icon pair and corner radius, and redraws whenever one of them
 * changes. setChecked swaps both the icon and the background, while the constructor and setRadius
 * only rebuild the background. setIconResources reapplies the current checked state, so it may be
 * called before or after setChecked.
 */
package com.lockscreen.uielements.ios12;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;

/**
 * A square toggle tile of the control center: a rounded background, white when checked and the
 * panel colour when not, and an icon for each state.
 */
public class PanelButton extends ImageView {
    private static final int CHECKED_COLOR = 0xFFFFFFFF;

    private int normalIcon;
    private int checkedIcon;
    private boolean checked;
    private int radius;

    public PanelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // radius is still 0 here, so the first background has square corners until setRadius runs.
        updateBackground();
    }

    /**
     * Icons shown when off and when on; until this is called the XML image stays.
     */
    public void setIconResources(int normal, int checked) {
        normalIcon = normal;
        checkedIcon = checked;
        setChecked(this.checked);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // A zero normal icon means setIconResources has not run yet, so the image from the XML
        // stays in place.
        if (normalIcon != 0) {
            setImageResource(checked ? checkedIcon : normalIcon);
        }
        updateBackground();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        updateBackground();
    }

    private void updateBackground() {
        int offColor = getResources().getColor(R.color.ios12_panel_default_normal);
        setBackground(ShapeUtils.createRoundRect(radius, checked ? CHECKED_COLOR : offColor));
    }
}
