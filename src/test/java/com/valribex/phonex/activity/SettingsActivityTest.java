/*
 * Drives SettingsActivity under Robolectric: each case seeds SettingsStore or fakes permission
 * state through shadows, launches the screen, then clicks rows and dialog buttons, delivers
 * activity results or advances looper time, and checks stored preferences, started intents and
 * views. start grants all five permissions before launching, while launch alone leaves them as
 * they are. row finds a setting by id in the adapter data, and view lays the RecyclerView out tall
 * enough that every row has a holder. The instance subscribes to EventBus only inside one case,
 * and the static ad list is reset after each.
 */
package com.valribex.phonex.activity;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.goodness.ZAndroidSDK;
import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.adapter.PermissionAdapter;
import com.valribex.phonex.adapter.SettingAdapter;
import com.valribex.phonex.ainads.AinAd;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.event.PreferenceChangedEvent;
import com.valribex.phonex.model.PermissionItem;
import com.valribex.phonex.model.SettingAinAdItem;
import com.valribex.phonex.model.SettingExpandableItem;
import com.valribex.phonex.model.SettingItem;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.service.KeyguardService;
import com.valribex.phonex.service.MusicControlService;
import com.valribex.phonex.service.NotificationService;
import com.yanzhenjie.permission.PermissionActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private PreferenceChangedEvent event;
    private boolean savedBeforeEvent;

    @After
    public void tearDown() {
        // setAds is static, so ads set by one case would otherwise remain for the next.
        ZAndroidSDK.setAds(new ArrayList<>());
    }

    @Subscribe
    public void onEvent(PreferenceChangedEvent e) {
        event = e;
        // EventBus's default mode delivers on the posting thread, so this reads the store at post
        // time: true proves the setting was saved before the event went out.
        savedBeforeEvent = prefs().isPrivateNotification();
    }

    /**
     * Sets the app op for this app's uid and package; MODE_ERRORED marks write-settings as
     * missing.
     */
    private void setWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
    }

    private void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(CAMERA);
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        String p = app.getPackageName() + "/";
        // Notification access for both listeners, as a colon-separated list of package/class
        // names.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                p + NotificationService.class.getCanonicalName() + ":" + p + MusicControlService.class.getCanonicalName());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
    }

    /** Starts the settings screen with every permission granted. */
    private void start() {
        grantAll();
        launch();
    }

    private void launch() {
        // setup runs create, start, postCreate, resume and visible; idle then runs what those
        // posted.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(SettingPreferences s) {
        SettingsStore.save(RuntimeEnvironment.getApplication(), s);
    }

    private SettingPreferences prefs() {
        return SettingsStore.load(app);
    }

    private List<MultiItemEntity> rows() {
        return ((SettingAdapter) ((RecyclerView) activity.findViewById(R.id.setting_recyclerView)).getAdapter()).getData();
    }

    /** The view of row pos, with every row laid out. */
    private View view(int list, int pos) {
        RecyclerView rv = activity.findViewById(list);
        // 20000 px tall so every row is bound; findViewHolderForAdapterPosition gives null for a
        // row without a holder.
        rv.measure(makeMeasureSpec(1000, EXACTLY), makeMeasureSpec(20000, EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The view of the setting row with this id (a title string, or a theme index). */
    private View row(int id) {
        int pos = 0;
        // Group headers and ad rows are not SettingItem and are skipped; an id that no row has
        // runs past the end and throws IndexOutOfBoundsException.
        while (!(rows().get(pos) instanceof SettingItem) || ((SettingItem) rows().get(pos)).getId() != id) {
            pos++;
        }
        return view(R.id.setting_recyclerView, pos);
    }

    private CompoundButton toggle(int id) {
        return row(id).findViewById(R.id.setting_switch);
    }

    private Intent next() {
        // Removes the intent it returns; null once no started activity is left, which the cases
        // use to assert nothing was opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Types text into the latest input dialog and presses button. */
    private static String input(String text, int button) {
        // Expects the dialog's view to be the EditText itself. Returns the text it showed before
        // typing, so a case can check the prefilled value.
        EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        String shown = field.getText().toString();
        field.setText(text);
        click(button);
        return shown;
    }

    @Test
    public void permissionPanelListsMissingOnesOpensTheirScreensAndHides() {
        // Without grantAll the list below expects all five permissions to be missing; the explicit
        // MODE_ERRORED keeps write-settings denied.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        launch();
        View panel = activity.findViewById(R.id.permissions);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel consumes touches, so views under it get none while it shows.
        assertTrue(panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        RecyclerView list = activity.findViewById(R.id.permission_recyclerView);
        List<PermissionItem> items = ((PermissionAdapter) list.getAdapter()).getData();
        // Row order differs from id order: write-settings, id 104, is third, ahead of 103.
        int[] ids = {101, 102, 104, 103, 105};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], items.get(i).getId());
        }
        View write = view(R.id.permission_recyclerView, 2);
        assertEquals(activity.getString(R.string.permission_modify_system_title),
                ((TextView) write.findViewById(R.id.permission_title)).getText().toString());
        assertEquals(activity.getString(R.string.permission_modify_system_content),
                ((TextView) write.findViewById(R.id.permission_content)).getText().toString());

        String[] actions = {Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS};
        // These three rows start for result with their id as request code; for example row 2
        // starts ACTION_MANAGE_WRITE_SETTINGS with code 104.
        int[] rowsForResult = {0, 2, 3};
        for (int i = 0; i < 3; i++) {
            view(R.id.permission_recyclerView, rowsForResult[i]).performClick();
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(actions[i], started.intent.getAction());
            assertEquals(ids[rowsForResult[i]], started.requestCode);
        }
        // NotificationActivity is expected only once 300 ms of main-looper time have passed.
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        assertEquals(NotificationActivity.class.getName(), next().getComponent().getClassName());
        // The policy row uses a plain start, so its intent is read with next, not as a result.
        view(R.id.permission_recyclerView, 4).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, next().getAction());

        // Camera: a denial changes nothing, a grant refreshes the list.
        int[] answers = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        for (int answer : answers) {
            view(R.id.permission_recyclerView, 1).performClick();
            assertEquals(PermissionActivity.class.getName(), next().getComponent().getClassName());
            if (answer == PackageManager.PERMISSION_GRANTED) {
                // Granted before the result is delivered, since the list is expected to shrink
                // from 5 to 4 only when the permission is really held.
                shadowOf(app).grantPermissions(CAMERA);
            }
            // The answer reaches the screen through a fresh PermissionActivity of the permission
            // library.
            Robolectric.buildActivity(PermissionActivity.class).create().get()
                    .onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{answer});
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? 4 : 5,
                    ((PermissionAdapter) list.getAdapter()).getData().size());
        }

        // No KeyguardService is started while any permission is missing.
        assertNull(shadowOf(app).getNextStartedService());
        grantAll();
        // Pause and resume make the screen recheck permissions: with all granted the panel hides
        // and the service starts.
        controller.pause().resume();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With notification access both listeners are turned off and on again, so they end enabled.
        for (Class<?> listener : new Class<?>[]{NotificationService.class, MusicControlService.class}) {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, listener)));
        }
    }

    @Test
    public void listShowsGroupsInOrderWithStoredSwitches() {
        // Lock off, vibration on and pass code enabled with no code are stored to check that each
        // switch reads the store.
        SettingPreferences s = new SettingPreferences();
        s.setLockEnabled(false);
        s.setVibration(true);
        s.setPassCodeEnabled(true);
        save(s);
        start();
        int[] groups = {R.string.settings_screen_lock_title, R.string.settings_theme_title,
                R.string.settings_pass_code_title, R.string.settings_wallpaper_title, R.string.settings_appearance_title};
        int at = 0;
        for (int title : groups) {
            // Each header is followed by its own sub items, at+1 up to at+size; with 19 sub items
            // over five headers, at ends at 24.
            SettingExpandableItem group = (SettingExpandableItem) rows().get(at);
            assertEquals(title, group.getTitleRes());
            int size = group.getSubItems().size();
            assertEquals(group.getSubItems(), rows().subList(at + 1, at + 1 + size));
            at += 1 + size;
        }
        assertEquals(24, at);
        // No ad row here, since the rows are exactly the five groups.
        assertEquals(at, rows().size());
        // Rows 0 to 13 hold the first three groups, so the wallpaper header lands at 14.
        assertEquals(activity.getString(R.string.settings_wallpaper_title),
                ((TextView) view(R.id.setting_recyclerView, 14).findViewById(R.id.setting_title)).getText().toString());
        assertFalse(toggle(R.string.settings_screen_lock_enable).isChecked());
        assertTrue(toggle(R.string.settings_appearance_vibration).isChecked());
        // Expected off even though enabled was stored true.
        assertFalse(toggle(R.string.settings_pass_code_enable).isChecked());
    }

    @Test
    public void themeTapChecksOnlyThatThemeAndSavesIt() {
        start();
        // Theme rows use their index as id; tapping 2 saves it and leaves 0 and 1 INVISIBLE, not
        // GONE.
        row(2).performClick();
        assertEquals(2, prefs().getUsingThemeIndex());
        for (int id = 0; id < 3; id++) {
            assertEquals(id == 2 ? View.VISIBLE : View.INVISIBLE, row(id).findViewById(R.id.setting_check).getVisibility());
        }
    }

    @Test
    public void storedThemePastTheLastIsResetToTheFirstAndShownChecked() {
        SettingPreferences s = new SettingPreferences();
        // Index 3 is one past the last of the themes 0 to 2.
        s.setUsingThemeIndex(3);
        save(s);
        start();
        // The reset is written back to the store, not only shown.
        assertEquals(0, prefs().getUsingThemeIndex());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.setting_check).getVisibility());
    }

    @Test
    public void switchesSaveAndShowOnNextStart() {
        start();
        // Clears earlier service starts so the next one found comes from the foreground switch.
        shadowOf(app).clearStartedServices();
        EventBus.getDefault().register(this);
        toggle(R.string.settings_appearance_vibration).performClick();
        toggle(R.string.settings_private_notification).performClick();
        EventBus.getDefault().unregister(this);
        // event holds the last one received, from the private-notification switch.
        assertEquals(1, event.getType());
        assertTrue(savedBeforeEvent);
        toggle(R.string.settings_screen_lock_enable_foreground).performClick();
        assertTrue(prefs().isForeground());
        assertEquals(KeyguardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // No pass code yet: the switch hands over to PassCodeActivity and shows the store on return.
        toggle(R.string.settings_pass_code_enable).performClick();
        Intent passCode = next();
        assertEquals(PassCodeActivity.class.getName(), passCode.getComponent().getClassName());
        assertTrue(passCode.getBooleanExtra("pass_code_enabled", false));
        controller.pause().resume();
        // Nothing was saved in PassCodeActivity, so on resume the switch shows the stored off
        // state.
        assertFalse(toggle(R.string.settings_pass_code_enable).isChecked());

        // A full teardown and new launch, so the switches below are read from the store rather
        // than left over from the clicks.
        controller.pause().stop().destroy();
        start();
        assertTrue(toggle(R.string.settings_appearance_vibration).isChecked());
        assertTrue(toggle(R.string.settings_private_notification).isChecked());
        assertTrue(toggle(R.string.settings_screen_lock_enable_foreground).isChecked());
    }

    @Test
    public void passCodeScreenSetsOrClearsTheCode() {
        Intent off = new Intent(app, PassCodeActivity.class).putExtra("pass_code_enabled", false);
        PassCodeActivity screen = Robolectric.buildActivity(PassCodeActivity.class, off).setup().get();
        EditText code = screen.findViewById(R.id.pass_code_input);
        // Too short: the screen stays open and no code is stored.
        code.setText("12");
        screen.findViewById(R.id.pass_code_save).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("", prefs().getPassCodeValues());
        code.setText("1234");
        screen.findViewById(R.id.pass_code_save).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("1234", prefs().getPassCodeValues());
        // Launched with pass_code_enabled false, the screen stores the code without enabling it.
        assertFalse(prefs().isPassCodeEnabled());

        start();
        row(R.string.settings_pass_code_change).performClick();
        // The change row's intent is replayed into a real PassCodeActivity, and saving through it
        // enables the code.
        screen = Robolectric.buildActivity(PassCodeActivity.class, next()).setup().get();
        ((EditText) screen.findViewById(R.id.pass_code_input)).setText("4321");
        screen.findViewById(R.id.pass_code_save).performClick();
        controller.pause().resume();
        assertTrue(toggle(R.string.settings_pass_code_enable).isChecked());
        assertEquals("4321", prefs().getPassCodeValues());

        toggle(R.string.settings_pass_code_enable).performClick();
        assertFalse(prefs().isPassCodeEnabled());
        // Turning the switch off needs no screen: nothing is started.
        assertNull(next());
        // Built without extras; its clear button empties the stored code.
        screen = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        screen.findViewById(R.id.pass_code_clear).performClick();
        assertEquals("", prefs().getPassCodeValues());
    }

    @Test
    public void carrierDialogSavesOnOkOnly() {
        start();
        row(R.string.settings_appearance_carrier_edit).performClick();
        // The dialog opens prefilled with the stored carrier, "Iphone X" before any edit.
        assertEquals("Iphone X", input("Vodafone", AlertDialog.BUTTON_POSITIVE));
        assertEquals("Vodafone", prefs().getCarrier());
        row(R.string.settings_appearance_carrier_edit).performClick();
        // Cancel leaves the stored value.
        assertEquals("Vodafone", input("Other", AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Vodafone", prefs().getCarrier());
    }

    @Test
    public void slideTextDialogEditsTheCurrentThemesText() {
        SettingPreferences s = new SettingPreferences();
        s.setUsingThemeIndex(1);
        save(s);
        start();
        row(R.string.settings_appearance_slide2unlock_edit).performClick();
        input("Hello", AlertDialog.BUTTON_POSITIVE);
        // Only the slide text of the theme in use, index 1, changes.
        assertEquals("Hello", SettingsStore.getThemes(app).get(1).getSlideText());
        assertEquals("", SettingsStore.getThemes(app).get(0).getSlideText());
    }

    @Test
    public void wallpaperRowsSaveABuiltInOrThePickedImage() throws Exception {
        start();
        row(R.string.settings_wallpaper_apple).performClick();
        WallpaperActivity wallpapers = Robolectric.buildActivity(WallpaperActivity.class, next()).setup().get();
        ((ViewGroup) wallpapers.findViewById(R.id.wallpaper_grid)).getChildAt(1).performClick();
        assertTrue(wallpapers.isFinishing());
        assertEquals("wallpaper_2", SettingsStore.getWallpaper(app).getUrl());

        row(R.string.settings_wallpaper_gallery).performClick();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(100, pick.requestCode);
        // A cancelled pick keeps the built-in wallpaper.
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals("wallpaper_2", SettingsStore.getWallpaper(app).getUrl());
        Uri image = Uri.parse("content://media/external/images/1");
        // The shadow resolver serves these three bytes for the picked content URI.
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(image));
        // Runs main-looper work posted by the result, such as the toast.
        idle();
        // The stored URL is the path of the copied file, which must hold the same bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(SettingsStore.getWallpaper(app).getUrl())));
        assertEquals(activity.getString(R.string.settings_wallpaper_applied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemScreenLockRowOpensSetNewPassword() {
        start();
        row(R.string.settings_screen_lock_system_enable).performClick();
        // Raw action string of DevicePolicyManager.ACTION_SET_NEW_PASSWORD.
        assertEquals("android.app.action.SET_NEW_PASSWORD", next().getAction());
    }

    private String adShown() {
        idle();
        // Row 4 is the ad row, just before the theme header at 5.
        return ((SettingAinAdItem) rows().get(4)).getTitle();
    }

    /** Advances the clock, runs the timer's thread, then the main thread. */
    private String afterSeconds(int seconds) {
        ShadowLooper.idleMainLooper(seconds, SECONDS);
        // Idling every looper also runs work queued on background threads' loopers, whose posts
        // back to the main thread adShown then runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return adShown();
    }

    @Test
    public void adRowSitsBeforeThemesAndRotatesWhileResumed() {
        ZAndroidSDK.setAds(Arrays.asList(new AinAd("a", "pkn.a", "", null, null),
                new AinAd("b", "pkn.b", "", null, null), new AinAd("c", "pkn.c", "", null, null)));
        start();
        assertEquals(R.string.settings_theme_title, ((SettingExpandableItem) rows().get(5)).getTitleRes());
        assertEquals("a", adShown());
        // Every 20 seconds the next ad shows: a, then b, then c.
        assertEquals("b", afterSeconds(20));
        assertEquals("c", afterSeconds(20));
        controller.pause();
        // No rotation while paused, even after 60 seconds.
        assertEquals("c", afterSeconds(60));
        controller.resume();
        // Resume starts again from the first ad at once.
        assertEquals("a", afterSeconds(0));
        view(R.id.setting_recyclerView, 4).performClick();
        // A tap opens the ad's package on the market.
        assertEquals("market://details?id=pkn.a", next().getDataString());
    }

    @Test
    public void backShowsTheRateDialogUntilLaterIsPicked() {
        start();
        activity.onBackPressed();
        // The first back opens the rate dialog instead of finishing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        // Neutral is the later choice; after it back finishes.
        click(AlertDialog.BUTTON_NEUTRAL);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogComesAfter20sUntilRatedAndNotOnceFinished() {
        start();
        // Finished before the 20 s delay passes, so no dialog appears.
        activity.finish();
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertEquals(activity.getString(R.string.inquiry_rating_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Negative dismisses without opening anything, and the dialog returns 20 s after the next
        // resume.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(next());
        controller.pause().resume();
        ShadowLooper.idleMainLooper(20, SECONDS);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        // Positive opens this app's market page.
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
        controller.pause().resume();
        ShadowLooper.idleMainLooper(20, SECONDS);
        // After rating no new dialog shows; the latest one is the dismissed rating dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
