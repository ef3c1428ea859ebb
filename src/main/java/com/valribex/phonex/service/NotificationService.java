/*
 * Keeps a static reference to itself while the system has it bound, so the static openNotification
 * can search its active notifications from anywhere. A notification matches only when both its key
 * and its post time equal the stored pair. One reposted under the same key since it was shown is
 * therefore not opened.
 */
package com.valribex.phonex.service;

import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Notification listener the system binds once notification access is granted. While connected it
 * lets the lock screen open a notification it showed, found by key and post time.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Set and cleared only by the lifecycle callbacks below; it is null whenever the listener is
     * not connected.
     */
    private static NotificationService instance;

    @Override
    public void onListenerConnected() {
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Sends the content intent of the active notification with this key and post time. Does
     * nothing when the listener is not connected or no such notification is showing.
     */
    public static void openNotification(Context ctx, String key, long time) {
        if (instance == null) {
            return;
        }
        for (StatusBarNotification sbn : instance.getActiveNotifications()) {
            if (sbn.getKey().equals(key) && sbn.getPostTime() == time) {
                PendingIntent intent = sbn.getNotification().contentIntent;
                if (intent != null) {
                    try {
                        intent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }
}
