/*
 * Routes a quick action from the lock screen to a system screen or an app. dispatch either toggles
 * the flashlight, launches at once when the host window is not showing, or parks the action, shows
 * the waiting view and asks the lock screen to unlock. The owner must call stop() after the unlock
 * so the parked action launches, and start() each time the lock shows so a stale action is
 * dropped. launch maps each pseudo action to an Intent and falls back to the package's launch
 * intent.
 */
package com.valribex.phonex.panel;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import com.valribex.phonex.controlcenter3.LockScreen;
import com.valribex.phonex.util.SettingsHelper;

/**
 * Opens a system screen or an app from the lock screen. While the lock screen shows, the action
 * waits: its view tells the user, the unlock flow starts (through the pass code when one is set)
 * and the action is launched once the lock screen has gone.
 */
public class AlterWindow {
    private final LockScreen lockScreen;
    private final View view;
    /**
     * Holds only one action: a second dispatch while locked replaces the first, and start() and
     * stop() both clear it.
     */
    private String pendingAction;

    public AlterWindow(LockScreen lockScreen, View view) {
        this.lockScreen = lockScreen;
        this.view = view;
    }

    /**
     * Takes one of the "_____android.*" actions or a package name. The flashlight is toggled in
     * place, without unlocking.
     */
    public void dispatch(String action) {
        if ("_____android.flash.light".equals(action)) {
            SettingsHelper.toggleFlashlight();
        } else if (!lockScreen.host.isShowing()) {
            launch(action);
        } else {
            pendingAction = action;
            view.setVisibility(View.VISIBLE);
            // The empty key and zero time name no notification, because what waits here is the
            // action itself.
            lockScreen.onLockTimeout("", 0);
        }
    }

    /**
     * Called when the lock screen shows, and by emergency: nothing waits, or it is dropped.
     */
    public void start() {
        pendingAction = null;
        view.setVisibility(View.GONE);
    }

    /**
     * Called once the lock screen has gone: launches the waiting action.
     */
    public void stop() {
        view.setVisibility(View.GONE);
        if (pendingAction != null) {
            // Cleared before launching, so the action runs at most once even if launch throws
            // something it does not catch.
            String action = pendingAction;
            pendingAction = null;
            launch(action);
        }
    }

    private void launch(String action) {
        Intent intent;
        switch (action) {
            case "_____android.settings":
                intent = new Intent(Settings.ACTION_SETTINGS);
                break;
            case "_____android.airplane":
                intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                break;
            case "_____android.cellular":
                intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                break;
            case "_____android.timer":
                intent = new Intent(AlarmClock.ACTION_SET_TIMER);
                break;
            case "_____android.calculator":
                intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
                break;
            case "_____android.camera":
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                break;
            case "_____android.dial":
                intent = new Intent(Intent.ACTION_DIAL);
                break;
            default:
                // Any other string is taken as a package name. getLaunchIntentForPackage gives
                // null when the package is not installed or has no launcher activity, and the
                // check below then does nothing.
                intent = lockScreen.host.getPackageManager().getLaunchIntentForPackage(action);
        }
        if (intent == null) {
            return;
        }
        // The host wraps a service, not an activity, and starting an activity from such a context
        // without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            lockScreen.host.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
