/*
 * Shows the carrier name and battery level on the lock screen's status bar. start loads the
 * settings, registers the battery receiver and draws the current level; the receiver then calls
 * showBattery on each change until stop unregisters it, so start and stop must come in pairs.
 * setOffset and reset only move the root view and leave the texts alone.
 */
package com.valribex.phonex.controlcenter3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.panel.BasePanel;

/**
 * The lock screen's status bar: the carrier name from the settings and the battery level, with
 * the percentage only when that setting is on. LockScreen shifts it while the control center is
 * pulled down.
 */
public class StatusBarView extends BasePanel {
    private final TextView carrierText;
    private final TextView batteryText;
    private final ImageView batteryImage;

    /**
     * Forwards every battery broadcast to showBattery while it is registered between start and
     * stop.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBattery(intent);
        }
    };

    public StatusBarView(View rootView) {
        super(rootView);
        carrierText = rootView.findViewById(R.id.ios12x_lock_status_bar_carrierTextView);
        batteryText = rootView.findViewById(R.id.ios12x_lock_status_bar_batteryTextView);
        batteryImage = rootView.findViewById(R.id.ios12x_lock_status_bar_batteryImageView);
    }

    /**
     * Reads the settings and follows the battery; the battery broadcast is sticky, so the current
     * level shows at once.
     */
    public void start() {
        SettingPreferences preferences = SettingsStore.load(context);
        // An empty carrier shows as the settings screen shows it.
        String carrier = preferences.getCarrier();
        carrierText.setText(carrier.length() == 0 ? "Iphone X" : carrier);
        // Hiding the text only changes visibility; showBattery keeps updating it either way.
        batteryText.setVisibility(preferences.isBatteryPercentage() ? View.VISIBLE : View.GONE);
        // registerReceiver returns the last sticky battery intent, or null when there is none;
        // null just leaves the previous level shown.
        Intent battery = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            showBattery(battery);
        }
    }

    public void stop() {
        context.unregisterReceiver(batteryReceiver);
    }

    private void showBattery(Intent intent) {
        // Turns the raw level into a percentage of the scale with integer division: level 57 of
        // scale 100 gives 57, level 3 of scale 4 gives 75. A missing level reads as 0.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        batteryText.setText(context.getString(R.string.lock_battery_percentage, level));
        // The battery image is a clip drawable: level 10000 shows it full.
        batteryImage.setImageLevel(level * 100);
    }

    /**
     * Moves the bar sideways by x pixels.
     */
    public void setOffset(int x) {
        rootView.setTranslationX(x);
    }

    /**
     * Puts the bar back where the layout has it.
     */
    public void reset() {
        rootView.setTranslationX(0);
        // Also clears any top margin, which setOffset never sets; the cast needs a parent whose
        // layout params carry margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        params.topMargin = 0;
        rootView.setLayoutParams(params);
    }
}
