/*
 * An immutable tile description: two drawable ids for the idle and active look, and one action
 * string.
 */
package com.valribex.phonex.model;

/**
 * A shortcut tile of the control center: its icon, the icon shown while it is active, and the
 * action sent when it is tapped.
 */
public class ControlCenterApp {
    /**
     * Drawable resource id shown while the tile is inactive; activeIcon takes its place when
     * active.
     */
    private final int icon;
    private final int activeIcon;
    private final String action;

    public ControlCenterApp(int icon, int activeIcon, String action) {
        this.icon = icon;
        this.activeIcon = activeIcon;
        this.action = action;
    }

    public int getIcon() {
        return icon;
    }

    public int getActiveIcon() {
        return activeIcon;
    }

    /**
     * The action string, an "_____android.*" key or a package name.
     */
    public String getPackageName() {
        return action;
    }
}
