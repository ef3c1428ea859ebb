/*
 * Builds SettingsActivity from a launcher intent and creates and starts it without resuming, so
 * the shadow grants made next are in place when resume runs. The service intent the activity
 * starts on resume is then fed to a KeyguardService built by hand, a screen-off broadcast is sent
 * and the main looper drained; the newest view held by the window manager shadow is taken as the
 * lock screen. Native graphics mode lets View.draw render real pixels into the bitmaps.
 */
package com.valribex.phonex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.valribex.phonex.activity.SettingsActivity;
import com.valribex.phonex.service.KeyguardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the phone would: the launcher opens the settings screen, the user grants the
 * five permissions in the system screens, the screen goes off and the keyguard service shows the
 * lock screen. Pictures of both screens are written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<SettingsActivity> launcher = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().start();

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String pkg = app.getPackageName();
        // Grants notification access to both listeners; the value is a colon-separated list of
        // package/class component names.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                pkg + "/com.valribex.phonex.service.NotificationService:"
                        + pkg + "/com.valribex.phonex.service.MusicControlService");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, AppOpsManager.MODE_ALLOWED);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);

        launcher.resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric records started services without running them, so the service is created
        // from the recorded intent and given startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(KeyguardService.class, started).create().startCommand(0, 1);
        // Sent after the service exists so any receiver it registered gets the event; idle then
        // runs what that posted.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // The last view added is taken to be the newest window, the lock screen.
        View lockScreen = windows.get(windows.size() - 1);
        snap(launcher.get().getWindow().getDecorView(), "settings.png");
        snap(lockScreen, "lock_screen.png");
    }

    private static void snap(View view, String name) throws Exception {
        // 720 by 1280 px is the 360 by 640 dp of the qualifiers at the xhdpi factor of 2.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        // Runs work posted during layout before drawing.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
