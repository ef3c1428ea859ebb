/*
 * Exercises the lock screen that KeyguardService puts in a window on screen-off, on a 480 x 800 px
 * display under Robolectric. Each test edits one shared SettingPreferences object and then calls
 * screenOff, which saves it, creates and starts the service on first use, broadcasts screen-off
 * and takes the window root and the LockScreen panel from the root's PanelHost context. An empty
 * window list means the lock screen was removed, while locked() reads the persisted flag. Started
 * activities are popped from the shadow application one at a time, so each check consumes one
 * intent and a trailing assertNull shows that nothing more was launched.
 */
package com.valribex.phonex.controlcenter3;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.model.WallpaperItem;
import com.valribex.phonex.panel.PanelHost;
import com.valribex.phonex.service.KeyguardService;
import com.valribex.phonex.service.NotificationService;
import com.valribex.phonex.util.SettingsHelper;
import com.valribex.phonex.util.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The lock screen as KeyguardService shows it when the screen goes off, on a 480 x 800 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Loaded once per test instance; setter changes reach the lock screen only when screenOff or
     * an explicit save writes them back.
     */
    private final SettingPreferences prefs = SettingsStore.load(app);
    private View root;
    private LockScreen lock;

    /**
     * Saving comes before the broadcast so the lock screen reads the new values when it shows.
     */
    private void screenOff() {
        SettingsStore.save(app, prefs);
        // The service is built only before the first show; later calls, including those after
        // dismiss, reuse it and only re-broadcast screen-off.
        if (lock == null) {
            Robolectric.buildService(KeyguardService.class).create().startCommand(0, 1);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        root = windows().get(0);
        // Throws ClassCastException if the root's context is not a PanelHost.
        lock = (LockScreen) ((PanelHost) root.getContext()).getPanel();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static void idle() {
        // Runs only tasks due now and advances no time; delayed work needs
        // ShadowLooper.idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T v(int id) {
        return root.findViewById(id);
    }

    /**
     * Uses the real uptime for both event times and x = 1, and does not idle, so each caller
     * decides when posted work runs.
     */
    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, y, 0));
    }

    /**
     * A drag from 790 to 400 on an 800 px screen, which is 390 px upward.
     */
    private void swipeUp() {
        touch(root, ACTION_DOWN, 790);
        touch(root, ACTION_MOVE, 500);
        touch(root, ACTION_UP, 400);
    }

    private void press(View view) {
        touch(view, ACTION_DOWN, 1);
        touch(view, ACTION_UP, 1);
        idle();
    }

    private void digits(String code) {
        for (char c : code.toCharArray()) {
            // Each character selects the view whose id name is the key prefix plus that character;
            // an unknown character gives id 0 and a null view, which then throws.
            v(app.getResources().getIdentifier("ios12x_lock_pass_code_key" + c, "id", app.getPackageName())).performClick();
        }
        idle();
    }

    /**
     * Takes effect only at the next screenOff, which saves prefs.
     */
    private void setPassCode() {
        prefs.setPassCodeValues("1234");
        prefs.setPassCodeEnabled(true);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Reads false when the flag was never written.
     */
    private boolean locked() {
        return app.getSharedPreferences("lock_state", 0).getBoolean("locked", false);
    }

    private ExpandableListAdapter apps() {
        return ((ExpandableListView) v(R.id.ios12_home_lock_expand_list)).getExpandableListAdapter();
    }

    @Test
    public void homeShowsClockAndOpensApps() {
        // The current UTC hour; an offset of 15 - hour makes local time 15, so UTC 9 becomes GMT+6
        // and UTC 20 becomes GMT-5.
        int hour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 15 - hour)));
        screenOff();
        TextView time = v(R.id.ios12x_lock_home_time_textView);
        // The 12-hour format shows 15 as 3.
        assertTrue(time.getText().toString().startsWith("3:"));
        assertEquals(new TimeFormatter(app).getDate(), ((TextView) v(R.id.ios12x_lock_home_date_textView)).getText());
        prefs.setTwentyFourFormat(true);
        // The explicit save is needed because no screenOff follows; the TIME_TICK then picks up
        // the 24-hour setting.
        SettingsStore.save(app, prefs);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertTrue(time.getText().toString().startsWith("15:"));

        // Group 0's item is a package name; clicking its row removes the window and launches that
        // package.
        apps().getGroupView(0, false, null, null).performClick();
        idle();
        assertTrue(windows().isEmpty());
        assertEquals(apps().getGroup(0), started().getComponent().getPackageName());

        screenOff();
        // The last group holds the edit button, which opens an activity in this app's own package.
        apps().getGroupView(apps().getGroupCount() - 1, false, null, null)
                .findViewById(R.id.ios12x_lock_app_edit_button).performClick();
        idle();
        assertTrue(windows().isEmpty());
        assertEquals(app.getPackageName(), started().getComponent().getPackageName());
        screenOff();
        // After three shows there is still one tick receiver and one settings observer, so
        // repeated shows do not stack registrations, and dismiss removes the receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).size());
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
        lock.dismiss();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIME_TICK)).isEmpty());
    }

    @Test
    public void appListAddsExtraAppsAfterSeparator() throws Exception {
        screenOff();
        assertEquals(2, apps().getGroupCount());
        // Five launcher activities are registered, and the following TIME_TICK rebuilds the list
        // from them.
        for (int i = 0; i < 5; i++) {
            ComponentName component = new ComponentName("app.n" + i, "Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        // 4 primary apps, the separator, 2 extra apps, the edit row.
        assertEquals(8, apps().getGroupCount());
        // The separator row at index 4 reports the string "null" as its group.
        assertEquals("null", apps().getGroup(4));
    }

    @Test
    public void swipeUpUnlocksWithFeedback() {
        prefs.setVibration(true);
        prefs.setUnlockSound(true);
        screenOff();
        View home = v(R.id.ios12x_lock_home);
        // A 90 px drag moves the home view's bottom from 800 to 710.
        touch(root, ACTION_DOWN, 790);
        touch(root, ACTION_MOVE, 700);
        assertEquals(710, home.getBottom());
        // Releasing such a short drag snaps the home view back, shows the status bar and keeps the
        // lock on.
        touch(root, ACTION_UP, 700);
        assertEquals(800, home.getBottom());
        assertEquals(View.VISIBLE, v(R.id.ios12x_lock_status_bar).getVisibility());
        assertTrue(locked());

        // A full swipe removes the window, clears the flag, vibrates for 50 ms and plays one tone,
        // because both feedback prefs are on.
        swipeUp();
        assertTrue(windows().isEmpty());
        assertFalse(locked());
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void passCodeUnlocksRefusesAndDials() {
        setPassCode();
        screenOff();
        // With a pass code set, the swipe shows the pad and hides home instead of unlocking.
        swipeUp();
        assertEquals(View.VISIBLE, v(R.id.ios12x_lock_pass_code).getVisibility());
        assertEquals(0, v(R.id.ios12x_lock_home).getAlpha(), 0);
        // A wrong code clears every dot and keeps the window.
        digits("1235");
        assertFalse(v(R.id.ios12x_lock_pass_code_dot1).isActivated());
        assertEquals(1, windows().size());
        digits("12");
        assertTrue(v(R.id.ios12x_lock_pass_code_dot2).isActivated());
        // Delete drops the last digit, so 12 becomes 1 and the following 234 completes 1234, which
        // unlocks.
        v(R.id.ios12x_lock_pass_code_delete).performClick();
        digits("234");
        assertTrue(windows().isEmpty());

        screenOff();
        // With a pass code, the dispatched settings request waits; the emergency button instead
        // dials and removes the window, and the final null shows that the settings intent was
        // never started.
        lock.alertWindow.dispatch("_____android.settings");
        v(R.id.ios12x_lock_pass_code_emergency).performClick();
        idle();
        assertTrue(windows().isEmpty());
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertNull(started());
    }

    @Test
    public void swipeHintFadesInEvery8SecondsWithThemeText() throws Exception {
        screenOff();
        TextView hint = v(R.id.ios12x_lock_indicator_swipe_to_unlock_textView);
        assertEquals(app.getString(R.string.ios11x_lock_swipe_unlock), hint.getText().toString());
        // The hint is hidden at 2.5 s and shown by 3 s, hidden again 3 s later and shown again at
        // about 11 s.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        awaitHint(hint);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, hint.getVisibility());
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        awaitHint(hint);

        // The hint view found before dismiss is checked after the next show, so this relies on the
        // same view being reused; it then shows the slide text saved for the current theme index.
        lock.dismiss();
        SettingsStore.saveSlideText(app, prefs.getUsingThemeIndex(), "Slide me");
        screenOff();
        assertEquals("Slide me", hint.getText().toString());
    }

    /** The hint's timer ticks on a thread of its own, then posts to the main looper. */
    private static void awaitHint(View hint) throws InterruptedException {
        // Up to 100 rounds of a 10 ms real sleep plus idle, about one second in total, stopping as
        // soon as the hint is visible.
        for (int i = 0; i < 100 && hint.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void statusBarShowsCarrierAndBatteryAndFollowsSwipeDown() {
        // The sticky battery broadcast is sent before the show so the lock screen can read level
        // 40 of 100 from it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        screenOff();
        TextView carrier = v(R.id.ios12x_lock_status_bar_carrierTextView);
        // With no carrier set, the default carrier text shows.
        assertEquals("Iphone X", carrier.getText().toString());
        lock.dismiss();
        prefs.setCarrier("Telco");
        prefs.setBatteryPercentage(true);
        screenOff();
        TextView percentage = v(R.id.ios12x_lock_status_bar_batteryTextView);
        // carrier was found before the dismiss, so this passes only because the reshow reuses the
        // view and updates its text.
        assertEquals("Telco", carrier.getText().toString());
        assertEquals("40%", percentage.getText().toString());
        assertEquals(View.VISIBLE, percentage.getVisibility());
        // Level 40 of 100 becomes drawable level 4000 of 10000.
        assertEquals(4000, ((ImageView) v(R.id.ios12x_lock_status_bar_batteryImageView)).getDrawable().getLevel());

        View bar = v(R.id.ios12x_lock_status_bar);
        // A 100 px drag down moves the status bar's top margin to 100, and the release puts it
        // back to 0.
        touch(root, ACTION_DOWN, 10);
        touch(root, ACTION_MOVE, 110);
        assertEquals(100, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);
        touch(root, ACTION_UP, 110);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).topMargin);

        lock.dismiss();
        prefs.setBatteryPercentage(false);
        screenOff();
        // Turning the percentage off hides its view with GONE.
        assertEquals(View.GONE, percentage.getVisibility());
    }

    /**
     * The default wallpaper and a named one resolve to android.resource URIs of drawable ids,
     * while a file path becomes a file URI with a #0 fragment.
     */
    @Test
    public void wallpaperIsLoadedWithGlide() throws Exception {
        String resources = "android.resource://" + app.getPackageName() + "/";
        screenOff();
        assertEquals(Uri.parse(resources + R.drawable.ios12x_default_wallpaper), glideModel());
        lock.dismiss();
        SettingsStore.saveWallpaper(app, new WallpaperItem("wallpaper_2"));
        screenOff();
        assertEquals(Uri.parse(resources + R.drawable.wallpaper_2), glideModel());
        lock.dismiss();
        SettingsStore.saveWallpaper(app, new WallpaperItem("/data/picked.png"));
        screenOff();
        assertEquals(Uri.parse("file:///data/picked.png#0"), glideModel());
    }

    private Object glideModel() throws Exception {
        // The wallpaper view's tag holds the image request; its private model field is read by
        // reflection, so this fails if there is no tag or the field is renamed.
        Object request = v(R.id.ios12x_lock_wallpaperImageView).getTag();
        java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void lockTimeoutOpensTheNotificationOnceUnlocked() {
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // Connecting the listener lets the shadow hold the active notification, whose key the
        // timeout call passes.
        listener.onListenerConnected();
        String key = shadowOf(listener).addActiveNotification("tag", 1, new Notification.Builder(app, "c")
                .setWhen(5).setContentIntent(PendingIntent.getActivity(app, 0, new Intent("test.OPEN"),
                        PendingIntent.FLAG_IMMUTABLE)).build());
        screenOff();
        // Without a pass code, the timeout removes the lock, clears the flag and fires the
        // notification's content intent.
        lock.onLockTimeout(key, 5);
        assertTrue(windows().isEmpty());
        assertFalse(locked());
        assertEquals("test.OPEN", started().getAction());

        setPassCode();
        screenOff();
        // With a pass code, the timeout shows the pad and keeps the lock; a wrong code fires
        // nothing and the right one fires the intent.
        lock.onLockTimeout(key, 5);
        assertEquals(View.VISIBLE, v(R.id.ios12x_lock_pass_code).getVisibility());
        assertTrue(locked());
        digits("1235");
        assertNull(started());
        digits("1234");
        assertEquals("test.OPEN", started().getAction());
        // The pending open is used only once: the next unlock with the right code starts nothing.
        screenOff();
        swipeUp();
        digits("1234");
        assertTrue(windows().isEmpty());
        assertNull(started());
    }

    @Test
    public void alterWindowUnlocksThenOpens() {
        String[][] cases = {{"settings", Settings.ACTION_SETTINGS},
                {"airplane", Settings.ACTION_AIRPLANE_MODE_SETTINGS},
                {"cellular", Settings.ACTION_DATA_ROAMING_SETTINGS}, {"timer", AlarmClock.ACTION_SET_TIMER},
                {"calculator", Intent.ACTION_MAIN}, {"dial", Intent.ACTION_DIAL}};
        // Each name after the dispatch prefix maps to one action; without a pass code, the lock is
        // removed before the launch.
        for (String[] c : cases) {
            screenOff();
            lock.alertWindow.dispatch("_____android." + c[0]);
            assertTrue(windows().isEmpty());
            assertEquals(c[1], started().getAction());
        }
        screenOff();
        // press sends a touch down and up, then idles.
        press(v(R.id.ios12x_lock_home_camera_button));
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, started().getAction());

        screenOff();
        press(v(R.id.ios12x_lock_home_flashlight_button));
        assertTrue(SettingsHelper.isFlashlightOn());
        ImageView icon = v(R.id.ios12x_lock_home_flashlight_imageView);
        assertEquals(R.drawable.ios12x_cc_flashlight_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The flash.light dispatch switches the flashlight back off.
        lock.alertWindow.dispatch("_____android.flash.light");
        assertFalse(SettingsHelper.isFlashlightOn());

        lock.dismiss();
        setPassCode();
        screenOff();
        // The reused icon is back to the off drawable after the reshow.
        assertEquals(R.drawable.ios12x_cc_flashlight_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // With a pass code, the alter window shows and nothing starts until the code is entered.
        lock.alertWindow.dispatch("_____android.settings");
        assertEquals(View.VISIBLE, v(R.id.ios12x_lock_alter_window).getVisibility());
        assertNull(started());
        digits("1234");
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
    }

    @Test
    public void nativeAdWeightPicksFacebookAlone() {
        // The native ad weights are a JSON list with a single entry of quantity 1, so the show
        // logs exactly one HomeFragment message naming that loader.
        app.getSharedPreferences("ad_track", 0).edit()
                .putString("native", "[{\"ad\":\"Facebook\",\"quantity\":1}]").commit();
        screenOff();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HomeFragment");
        assertEquals(1, logs.size());
        assertEquals("loadNativeAds: LoadFacebookNative", logs.get(0).msg);
    }
}
