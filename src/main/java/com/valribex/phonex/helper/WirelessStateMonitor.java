/*
 * Registers one BroadcastReceiver for the Wi-Fi and Bluetooth state actions and passes each
 * broadcast on to the listeners added with register. start and stop use the started flag to avoid
 * registering twice, and the listener list outlives stop, so earlier listeners hear events again
 * after the next start.
 */
package com.valribex.phonex.helper;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the Wi-Fi or Bluetooth state changes, between start() and stop().
 */
public class WirelessStateMonitor {
    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * True while the receiver is registered; stop unregisters only when it is set.
     */
    private boolean started;

    public interface Listener {
        void onBluetoothStateChanged();

        void onWifiStateChanged(int state);
    }

    /**
     * Empty bodies, so a listener overrides only what it needs.
     */
    public static class SettingsListenerAdapter implements Listener {
        @Override
        public void onBluetoothStateChanged() {
        }

        @Override
        public void onWifiStateChanged(int state) {
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast other than the Wi-Fi action is treated as the Bluetooth one, the only
            // other action in the filter.
            boolean wifi = WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction());
            // Bluetooth broadcasts lack this extra, so it reads WIFI_STATE_UNKNOWN for them, but
            // it is passed on only for Wi-Fi.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            // Iterates a copy, so a listener may register or unregister during its callback
            // without a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(listeners)) {
                if (wifi) {
                    listener.onWifiStateChanged(state);
                } else {
                    listener.onBluetoothStateChanged();
                }
            }
        }
    };

    public WirelessStateMonitor(Context context) {
        this.context = context;
    }

    public void register(Listener listener) {
        listeners.add(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
        started = true;
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
