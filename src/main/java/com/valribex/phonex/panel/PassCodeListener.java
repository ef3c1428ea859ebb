/*
 * The callback contract through which the pass code screen reports its three outcomes.
 */
package com.valribex.phonex.panel;

/**
 * What the pass code screen asks the lock screen to do.
 */
public interface PassCodeListener {
    void onUnlock();

    void onDial();

    void onNotificationAction();
}
