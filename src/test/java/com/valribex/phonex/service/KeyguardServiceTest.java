/*
 * Robolectric tests of KeyguardService and of PanelHost on its own. Settings saved through
 * SettingsStore decide, at each screen-off broadcast or start command, whether a lock window
 * appears and whether the service stays in the foreground. The helpers read state for the
 * assertions: windows() reads the shadow window manager's views, locked() reads the lock_state
 * preferences flag, and screen() broadcasts and then drains the main looper. The last test drives
 * PanelHost with a recording LockPanel to pin the order of the panel hooks.
 */
package com.valribex.phonex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.panel.LockPanel;
import com.valribex.phonex.panel.PanelHost;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyguardServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so every test starts from a fresh load. Changes
     * reach the service only after SettingsStore.save.
     */
    private final SettingPreferences prefs = SettingsStore.load(app);

    private List<View> windows() {
        // The list holds every view added through the application's window manager, so index 0 is
        // the first window the service added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private boolean locked() {
        // Mode 0 is MODE_PRIVATE. When the flag was never written it reads false, so a missing
        // flag counts as unlocked.
        return app.getSharedPreferences("lock_state", 0).getBoolean("locked", false);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // The broadcast is handled on the main looper. Idling runs it now, so the service's
        // receiver has acted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsLockScreenWhenEnabled() {
        prefs.setLockEnabled(false);
        SettingsStore.save(app, prefs);
        ServiceController<KeyguardService> service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(windows().isEmpty());

        prefs.setLockEnabled(true);
        SettingsStore.save(app, prefs);
        screen(Intent.ACTION_SCREEN_OFF);
        // The window must be an overlay of full height that can show over the system keyguard.
        View root = windows().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertTrue(locked());
        // The root view's context is a PanelHost, and the panel it holds stays registered on the
        // default EventBus while it is shown.
        LockPanel panel = ((PanelHost) root.getContext()).getPanel();
        assertTrue(EventBus.getDefault().isRegistered(panel));

        // Destroying the service must undo everything the screen-off did. The default EventBus is
        // shared across tests, so a panel left registered would leak into them.
        service.destroy();
        assertTrue(windows().isEmpty());
        assertFalse(locked());
        assertFalse(EventBus.getDefault().isRegistered(panel));
    }

    @Test
    public void foregroundSettingKeepsANotification() {
        prefs.setForeground(true);
        SettingsStore.save(app, prefs);
        ServiceController<KeyguardService> service = Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        prefs.setForeground(false);
        SettingsStore.save(app, prefs);
        // A second start command with a new start id re-reads the saved settings. With foreground
        // now off, the service must leave the foreground.
        service.startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void hostDrivesPanelHooksAndUnlocksOnce() {
        // Hooks are appended in the order they fire, and the expected list has each hook once.
        List<String> calls = new ArrayList<>();
        PanelHost host = new PanelHost(app);
        host.setPanel(new LockPanel(host) {
            public void onInflate() {
                // A bare View stands in for the layout, so the test needs no resources. Inflation
                // is not recorded, so the expected list does not depend on when it happens.
                rootView = new View(context);
            }

            public void onStart() {
                calls.add("start");
            }

            public void refreshAll() {
                calls.add("refresh");
            }

            public void onShow() {
                calls.add("show");
            }

            public void onResumeChildren() {
                calls.add("resume");
            }

            public void onHideChildren() {
                calls.add("hide");
            }

            public void onPause() {
                calls.add("pause");
                // Dismissing from inside the pause hook tests re-entry: stop must still appear
                // only once.
                dismiss();
            }

            public void onStop() {
                calls.add("stop");
            }
        });
        // The six calls include a screenOn before show, a repeated unlock and a screenOn after
        // unlocking. Because the list holds exactly one full round of hooks, none of the repeats
        // may start a second round.
        host.screenOn();
        host.show();
        host.screenOn();
        host.unlock();
        host.unlock();
        host.screenOn();
        assertEquals(Arrays.asList("start", "refresh", "show", "resume", "hide", "pause", "stop"), calls);
    }
}
