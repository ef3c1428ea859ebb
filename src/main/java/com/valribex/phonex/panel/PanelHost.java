/*
 * Owns the lock overlay window and the one LockPanel in it. show() adds the panel's root view to
 * the WindowManager, records the locked state and runs the panel's start hooks. unlock() removes
 * the view, clears the state, gives optional vibration and sound feedback and runs the stop hooks.
 * The showing flag makes repeated calls return early, and setPanel must be called before the first
 * show.
 */
package com.valribex.phonex.panel;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.LockState;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingPreferences;

/**
 * The overlay window that holds the lock panel. It wraps the keyguard service in the lock theme,
 * so the panel's views are inflated with it and can reach it back as their context.
 */
public class PanelHost extends ContextThemeWrapper {
    private final WindowManager windowManager;
    /**
     * One tone generator on the system stream at volume 80 out of ToneGenerator's 0..100, reused
     * for every unlock.
     */
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
    private LockPanel panel;
    private boolean showing;

    public PanelHost(Context service) {
        super(service, R.style.LockTheme);
        windowManager = (WindowManager) service.getSystemService(WINDOW_SERVICE);
    }

    public void setPanel(LockPanel panel) {
        this.panel = panel;
    }

    public LockPanel getPanel() {
        return panel;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Puts the panel over everything, full screen and above the system lock screen.
     */
    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        // From API 26 an overlay must use TYPE_APPLICATION_OVERLAY; older releases use the system
        // error type, which draws above the keyguard.
        int type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        // Adding this window needs the draw-over-other-apps permission.
        windowManager.addView(panel.getRootView(), params);
        LockState.setLocked(this, true);
        // onStart registers the panel on EventBus first, so replies to anything that refreshAll or
        // onShow posts can reach it.
        panel.onStart();
        panel.refreshAll();
        panel.onShow();
    }

    public void screenOn() {
        if (showing) {
            panel.onResumeChildren();
        }
    }

    /**
     * Removes the window and stops the panel. The panel's onPause unlocks again, which does
     * nothing since the host no longer shows.
     */
    public void unlock() {
        if (!showing) {
            return;
        }
        showing = false;
        windowManager.removeView(panel.getRootView());
        LockState.setLocked(this, false);
        // Settings are read again on each unlock, so a change to vibration or sound applies the
        // next time without a restart.
        SettingPreferences preferences = SettingsStore.load(this);
        if (preferences.isVibration()) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
        }
        if (preferences.isUnlockSound()) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 150);
        }
        // The reverse of show: the children are hidden, then the panel is paused, and it leaves
        // EventBus last.
        panel.onHideChildren();
        panel.onPause();
        panel.onStop();
    }
}
