/*
 * A long-lived service that owns the PanelHost and its LockScreen panel. onCreate builds them and
 * registers a screen on/off receiver. Screen off shows the overlay when the lock setting is on,
 * and screen on is passed to the host. onStartCommand reads the foreground setting again on every
 * start, and onDestroy unregisters the receiver and removes the overlay.
 */
package com.valribex.phonex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.controlcenter3.LockScreen;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.panel.PanelHost;

/**
 * Keeps the lock screen ready: it shows it when the screen goes off and the lock is enabled, and
 * tells it when the screen comes on. With the foreground setting on it runs in the foreground
 * with a notification.
 */
public class KeyguardService extends Service {
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "keyguard";

    private PanelHost host;

    /**
     * Registered in code because the screen on and off broadcasts are only delivered to receivers
     * registered at runtime.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (SettingsStore.load(context).isLockEnabled()) {
                    host.show();
                }
            } else {
                host.screenOn();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        host = new PanelHost(this);
        // The host gets its panel before the receiver is registered, because show() uses the
        // panel.
        host.setPanel(new LockScreen(host));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (SettingsStore.load(this).isForeground()) {
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, createChannel())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.lock_notification_title))
                    .build());
        } else {
            // Also removes the notification when the setting was turned off since the last start.
            stopForeground(true);
        }
        // After killing the service, the system recreates it and calls onStartCommand with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    private String createChannel() {
        // Channels exist only from API 26; older releases ignore the id, so it is returned either
        // way.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.lock_notification_channel), NotificationManager.IMPORTANCE_MIN);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        host.unlock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
