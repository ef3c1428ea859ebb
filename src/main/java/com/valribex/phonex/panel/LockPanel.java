/*
 * Abstract base for the full lock screen shown by PanelHost. The constructor keeps the host as
 * context and inflater source, then calls onInflate. That means a subclass builds rootView before
 * its own constructor body and field initializers have run. It also records a notification key and
 * time for later opening, and dismiss routes to host.unlock.
 */
package com.valribex.phonex.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valribex.phonex.event.MusicCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A screen shown by a PanelHost. The host drives the hooks: onStart, refreshAll and onShow when it
 * shows the panel, onResumeChildren when the screen comes on, and onHideChildren, onPause and
 * onStop when it unlocks. While started the panel receives MusicCommand events.
 */
public abstract class LockPanel {
    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;
    protected PanelHost host;
    protected String lastNotificationKey;
    protected long lastNotificationTime;

    public LockPanel(PanelHost host) {
        this.host = host;
        this.context = host;
        this.inflater = LayoutInflater.from(host);
        onInflate();
    }

    /**
     * Sets rootView.
     */
    public abstract void onInflate();

    public void refreshAll() {
    }

    @Subscribe
    public void onEvent(MusicCommand command) {
    }

    /**
     * Keeps the notification to open once the lock screen lets it.
     */
    public void onLockTimeout(String key, long time) {
        lastNotificationKey = key;
        lastNotificationTime = time;
    }

    public void onPause() {
    }

    public void onShow() {
    }

    public void onResumeChildren() {
    }

    public void onHideChildren() {
    }

    public void onStart() {
        // Must be paired with onStop. EventBus throws if the same panel registers twice, and
        // registering needs the @Subscribe method that onEvent provides.
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
    }

    public void dismiss() {
        host.unlock();
    }

    public View getRootView() {
        return rootView;
    }
}
