/*
 * Static wrappers over system services and Settings.System. The only state is the flashlight's,
 * which is the open Camera kept in a static field. Each toggle reads the current state and writes
 * its opposite, so two toggles return to where they started. Percentages are converted both ways
 * with rounding. Writing Settings.System needs the write-settings grant, and changing the
 * interruption filter needs notification policy access.
 */
package com.valribex.phonex.util;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and switches the system settings the control center shows: Wi-Fi, Bluetooth, auto-rotate,
 * do not disturb, brightness and music volume (both as 0..100), and the flashlight.
 */
public class SettingsHelper {
    /**
     * The camera that holds the torch on; null while the flashlight is off.
     */
    private static Camera torchCamera;

    public static void toggleWifi(Context context) {
        WifiManager wifi = wifiManager(context);
        wifi.setWifiEnabled(!wifi.isWifiEnabled());
    }

    public static boolean isWifiEnabled(Context context) {
        return wifiManager(context).isWifiEnabled();
    }

    private static WifiManager wifiManager(Context context) {
        // Uses the application context, since WifiManager taken from a shorter-lived context can
        // leak it on older releases.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Does nothing on a device without Bluetooth, or when the system refuses (from Android 12 the
     * switch needs BLUETOOTH_CONNECT, which the app does not ask for).
     */
    public static void toggleBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (adapter.isEnabled()) {
                adapter.disable();
            } else {
                adapter.enable();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void toggleAutoRotate(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,
                isAutoRotateEnabled(context) ? 0 : 1);
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // A missing setting reads as 0, meaning off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Switches between all interruptions and priority only.
     */
    public static void toggleDnd(Context context) {
        notificationManager(context).setInterruptionFilter(isDndEnabled(context)
                ? NotificationManager.INTERRUPTION_FILTER_ALL : NotificationManager.INTERRUPTION_FILTER_PRIORITY);
    }

    public static boolean isDndEnabled(Context context) {
        // Any filter other than all counts as on, including priority, alarms and none, so a toggle
        // from alarms-only goes straight to all.
        return notificationManager(context).getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    private static NotificationManager notificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Turns automatic brightness off and sets the level, 0..100 mapped onto the system's 0..255.
     */
    public static void setBrightness(Context context, int value) {
        ContentResolver resolver = context.getContentResolver();
        // Manual mode is set first, otherwise automatic brightness would override the written
        // level.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // For example, 50 gives round(127.5) = 128, 100 gives 255 and 0 gives 0.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.round(value * 255 / 100f));
    }

    public static int getBrightness(Context context) {
        // A missing setting reads as full brightness. Level 128 gives round(50.196) = 50, so
        // setting a percent and reading it back returns the same value.
        int level = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        return Math.round(level * 100 / 255f);
    }

    /**
     * Music volume, 0..100 mapped onto the stream's own steps.
     */
    public static void setVolume(Context context, int value) {
        AudioManager audio = audioManager(context);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With 15 steps, 50 gives round(7.5) = 8; the flag 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(value * max / 100f), 0);
    }

    public static int getVolume(Context context) {
        AudioManager audio = audioManager(context);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With 15 steps, step 8 reads back as round(53.33) = 53, so values snap to the nearest
        // step.
        return Math.round(audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
    }

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Opens the camera with its flash in torch mode, or releases it when the torch is on.
     */
    public static void toggleFlashlight() {
        // The second toggle releases the camera, which ends the torch and frees the camera for
        // other apps.
        if (torchCamera != null) {
            torchCamera.release();
            torchCamera = null;
            return;
        }
        // Camera.open() takes the first back-facing camera and throws when another app holds it.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        // Many devices light the torch only while a preview runs, even with no surface attached.
        camera.startPreview();
        // Kept so the camera stays open, and the torch lit, until the next toggle.
        torchCamera = camera;
    }

    public static boolean isFlashlightOn() {
        return torchCamera != null;
    }
}
