/*
 * A mutable holder of thirteen settings, each with a getter and a setter and no checks.
 * SettingsStore.load reads each stored value with the field's initial value as its default, so
 * these initializers are what a fresh install sees.
 */
package com.valribex.phonex.model;

/**
 * The user's settings as one plain object; SettingsStore loads and saves it. The lock screen and
 * music control are on by default, everything else off or empty.
 */
public class SettingPreferences {
    /**
     * Starts true, as does musicControlEnabled; every other boolean starts false.
     */
    private boolean lockEnabled = true;
    private boolean foreground;
    /**
     * Compared with theme ids, for example by UnlockStyleDialog; 0 until a theme is chosen.
     */
    private int usingThemeIndex;
    /**
     * The stored code as digit text; PassCodeView unlocks only when the typed digits equal it in
     * full. Starts empty rather than null.
     */
    private String passCodeValues = "";
    private boolean passCodeEnabled;
    private boolean notificationClickEnabled;
    /**
     * Saved under the key "private_notification"; a change to it is what PreferenceChangedEvent
     * type 1 announces.
     */
    private boolean privateNotification;
    private boolean musicControlEnabled = true;
    private boolean vibration;
    private boolean unlockSound;
    private boolean twentyFourFormat;
    private boolean batteryPercentage;
    /**
     * Starts empty; StatusBarView shows a fixed fallback name while it is empty.
     */
    private String carrier = "";

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public int getUsingThemeIndex() {
        return usingThemeIndex;
    }

    /**
     * No range check: any int is kept and saved as it is.
     */
    public void setUsingThemeIndex(int usingThemeIndex) {
        this.usingThemeIndex = usingThemeIndex;
    }

    public String getPassCodeValues() {
        return passCodeValues;
    }

    public void setPassCodeValues(String passCodeValues) {
        this.passCodeValues = passCodeValues;
    }

    public boolean isPassCodeEnabled() {
        return passCodeEnabled;
    }

    public void setPassCodeEnabled(boolean passCodeEnabled) {
        this.passCodeEnabled = passCodeEnabled;
    }

    public boolean isNotificationClickEnabled() {
        return notificationClickEnabled;
    }

    public void setNotificationClickEnabled(boolean notificationClickEnabled) {
        this.notificationClickEnabled = notificationClickEnabled;
    }

    public boolean isPrivateNotification() {
        return privateNotification;
    }

    public void setPrivateNotification(boolean privateNotification) {
        this.privateNotification = privateNotification;
    }

    public boolean isMusicControlEnabled() {
        return musicControlEnabled;
    }

    public void setMusicControlEnabled(boolean musicControlEnabled) {
        this.musicControlEnabled = musicControlEnabled;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isUnlockSound() {
        return unlockSound;
    }

    public void setUnlockSound(boolean unlockSound) {
        this.unlockSound = unlockSound;
    }

    public boolean isTwentyFourFormat() {
        return twentyFourFormat;
    }

    public void setTwentyFourFormat(boolean twentyFourFormat) {
        this.twentyFourFormat = twentyFourFormat;
    }

    public boolean isBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(boolean batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    /** Never null: "" when no carrier name is set. */
    public String getCarrier() {
        return carrier;
    }

    /**
     * No null check, so getCarrier's non-null promise holds only while callers pass non-null text.
     */
    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }
}
