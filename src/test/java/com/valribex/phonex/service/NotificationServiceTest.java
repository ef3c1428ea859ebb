/*
 * Robolectric tests of the static NotificationService.openNotification, which looks up an active
 * notification by key and post time and sends its content intent. setUp creates and connects the
 * listener, then adds one notification with when=1000 through the shadow. The tests check that a
 * match starts the activity, and that a wrong key, a wrong time or a disconnected listener starts
 * nothing.
 */
package com.valribex.phonex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationService service;
    private String key;

    @Before
    public void setUp() {
        service = Robolectric.buildService(NotificationService.class).create().get();
        service.onListenerConnected();
        // The time 1000 is what callers must pass. The test.OPEN action identifies the started
        // activity.
        Notification notification = new Notification.Builder(app, "c").setWhen(1000)
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("test.OPEN"),
                        PendingIntent.FLAG_IMMUTABLE)).build();
        // The shadow returns the key under which the service lists this notification.
        key = shadowOf(service).addActiveNotification("tag", 1, notification);
    }

    @Test
    public void openNotificationSendsItsContentIntent() {
        NotificationService.openNotification(app, key, 1000);
        assertEquals("test.OPEN", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void otherKeyTimeOrNoListenerOpensNothing() {
        NotificationService.openNotification(app, "unknown", 1000);
        // Only the time differs here: 999 against 1000 must not match.
        NotificationService.openNotification(app, key, 999);
        service.onListenerDisconnected();
        NotificationService.openNotification(app, key, 1000);
        // Null means none of the three calls started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
