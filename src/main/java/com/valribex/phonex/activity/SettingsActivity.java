/*
 * Settings screen for the lock screen with two parts: a panel listing missing grants (overlay,
 * camera, system settings write, notification listener, notification policy access) and a grouped
 * list of switches, themes and action rows. Every change loads SettingPreferences through
 * SettingsStore, edits one field and saves it straight back. onCreate builds both lists and asks
 * ZAndroidSDK for ads; the first ad is inserted above the theme group and a RepeatingTimer swaps
 * it for the next ad on each tick. onResume rechecks grants, starts KeyguardService once nothing
 * is missing, resyncs the pass code switch and schedules a rating prompt and ad rotation; onPause
 * cancels both. Ad updates, the rating prompt and delayed launches all run through the one static
 * mainHandler.
 */
package com.valribex.phonex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.goodness.AppRater;
import com.goodness.SdkStarter;
import com.goodness.ZAndroidSDK;
import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.ThemeRepository;
import com.valribex.phonex.adapter.PermissionAdapter;
import com.valribex.phonex.adapter.SettingAdapter;
import com.valribex.phonex.ainads.AinAd;
import com.valribex.phonex.ainads.AinCallback;
import com.valribex.phonex.dao.RateState;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.dialog.DialogManager;
import com.valribex.phonex.dialog.InputDialog;
import com.valribex.phonex.dialog.UnlockStyleDialog;
import com.valribex.phonex.event.PreferenceChangedEvent;
import com.valribex.phonex.model.NotificationPermission;
import com.valribex.phonex.model.PermissionItem;
import com.valribex.phonex.model.SettingAinAdItem;
import com.valribex.phonex.model.SettingExpandableItem;
import com.valribex.phonex.model.SettingItem;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.model.SettingThemeItem;
import com.valribex.phonex.service.KeyguardService;
import com.valribex.phonex.service.MusicControlService;
import com.valribex.phonex.service.NotificationService;
import com.valribex.phonex.utils.NotificationPermissions;
import com.valribex.phonex.utils.RepeatingTimer;
import com.valribex.phonex.utils.WallpaperLoader;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Built with new Handler(), so it is bound to the Looper of the thread that first loads this
     * class. Because it is static it outlives each activity instance, which is why onPause removes
     * the pending ratingTask from it.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Group node for the theme rows. themeClickListener walks its children, and the ad loader uses
     * its adapter position as the place to insert the ad row.
     */
    SettingExpandableItem themeItem;
    SettingExpandableItem screenLockItem;
    /**
     * Set to this at the start of onCreate; listeners, rateApp and showRatingDialog use it as
     * their Context, so none of them may run before onCreate.
     */
    private Activity activity;
    private PermissionAdapter permissionAdapter;
    /**
     * Permission panel. While it is visible it consumes its own touches (see updatePermissions),
     * and onResume then skips the rating prompt.
     */
    private View permissionsView;
    private SettingAdapter settingAdapter;
    /**
     * The five group nodes in screen order, handed to SettingAdapter; switchListener and
     * themeClickListener search this list for the tapped row.
     */
    List<MultiItemEntity> items = new ArrayList<>();


    /**
     * Latest non-empty ad response. adIndex is the index in it of the ad the ad row now shows, and
     * each new response resets it to 0.
     */
    private List<AinAd> ads = new ArrayList<>();
    private int adIndex = 0;
    /**
     * Each tick posts the swap to mainHandler, so all adapter changes go through that handler's
     * thread. adIndex moves forward and wraps, then the first SettingAinAdItem in the adapter is
     * replaced by a new item built from that ad. Any exception is printed and ends only that tick.
     */
    private RepeatingTimer.Tick adRotator = () -> {
        mainHandler.post(() -> {
            try {
                // With no ads there is no row to update, and adIndex is left as it was.
                if (ads.size() <= 0) {
                    return;
                }
                adIndex++;
                // Wraps around: with 3 ads the index runs 0, 1, 2, 0, …
                if (adIndex >= ads.size()) {
                    adIndex = 0;
                }
                AinAd ad = ads.get(adIndex);
                // Only the first ad row is replaced, because the loop breaks after it; indexOf
                // gives that row's position for setData.
                for (MultiItemEntity item : settingAdapter.getData()) {
                    if (item instanceof SettingAinAdItem) {
                        int pos = settingAdapter.getData().indexOf(item);
                        SettingAinAdItem adItem = new SettingAinAdItem(ad.getTitle(), ad.getPkn(), ad.getContent(), ad.getIcon(), ad.getBig_icon());
                        settingAdapter.setData(pos, adItem);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    };
    private RepeatingTimer adTimer = new RepeatingTimer();

    /**
     * Posted by onResume and removed by onPause, which comes before any destroy, so it asks once
     * per visit and never after the screen has gone; once the app is rated it asks no more.
     */
    private Runnable ratingTask = () -> {
        // Both checks run when the task fires, not when it was posted, so finishing the screen or
        // rating the app during the wait stops the prompt.
        if (!isFinishing() && !RateState.getInstance().isRated(this)) {
            showRatingDialog(new RatingCallback(this));
        }
    };


    private SettingAdapter.MarketListener marketListener = new SettingAdapter.MarketListener() {
        @Override
        public void onClick(SettingAinAdItem item) {
            // Opens the store details page for the package named by the tapped ad; NEW_TASK starts
            // that page in a task of its own.
            Uri uri = Uri.parse("market://details?id=" + item.getPkn());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        }
    };

    /**
     * Checks the tapped theme and unchecks every other child of themeItem, comparing ids. The
     * matching child's index is saved as usingThemeIndex; onCreate fills themeItem in
     * ThemeRepository order, so that index matches the one onCreate reads back (tapping the third
     * theme stores 2). If nothing matches, every theme ends up unchecked and nothing is saved.
     */
    private SettingAdapter.ActionListener themeClickListener = item -> {
        int pos = 0;
        for (int id = 0; id < themeItem.getSubItems().size(); id++) {
            SettingThemeItem theme = (SettingThemeItem) themeItem.getSubItem(id);
            if (item.getId() == theme.getId()) {
                theme.setChecked(true);
                pos = id;
                // save current theme
                SettingPreferences settings = SettingsStore.load(getApplicationContext());
                settings.setUsingThemeIndex(pos);
                SettingsStore.save(getApplicationContext(), settings);
            } else {
                theme.setChecked(false);
            }
        }
        // Redraws only the theme rows: the range starts at the first child's position in items and
        // is as long as the child count. An empty theme list makes get(0) throw, which is caught
        // and printed.
        List<MultiItemEntity> childrenItems = themeItem.getSubItems();
        try {
            int start = items.indexOf(childrenItems.get(0));
            settingAdapter.notifyItemRangeChanged(start, childrenItems.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Finds the SettingItem in items whose id matches the tapped row. It sets the row's checked
     * state, then maps the id, a string resource, onto one preference field. Preferences are
     * loaded right before the save, so the save carries the latest stored values of every other
     * field. Cases that break share the save below; cases that return handle saving themselves.
     */
    private SettingAdapter.SwitchListener switchListener = (item, isChecked) -> {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof SettingItem) {
                SettingItem settingItem = (SettingItem) items.get(i);
                if (settingItem.getId() == item.getId()) {
                    settingItem.setChecked(isChecked);
                    settingAdapter.refreshItem(settingItem);
                    SettingPreferences settingPreferences = SettingsStore.load(getApplicationContext());
                    switch (settingItem.getId()) {
                        case R.string.settings_appearance_battery_percentage:
                            settingPreferences.setBatteryPercentage(isChecked);
                            break;
                        case R.string.settings_appearance_sound:
                            settingPreferences.setUnlockSound(isChecked);
                            break;
                        case R.string.settings_appearance_timeformat_24hour:
                            settingPreferences.setTwentyFourFormat(isChecked);
                            break;
                        case R.string.settings_appearance_vibration:
                            settingPreferences.setVibration(isChecked);
                            break;
                        case R.string.settings_music_control_enable:
                            settingPreferences.setMusicControlEnabled(isChecked);
                            break;
                        case R.string.settings_pass_code_enable:
                            String pass_code = settingPreferences.getPassCodeValues();
                            // With no stored pass code the switch cannot be turned on here.
                            // PassCodeActivity opens with the requested state as the
                            // "pass_code_enabled" extra, and nothing is saved. On return, onResume
                            // re-derives the switch from preferences, so the row shows off until a
                            // code exists.
                            if (pass_code == null || pass_code.length() <= 0) {
                                Intent intent = new Intent();
                                intent.putExtra("pass_code_enabled", isChecked);
                                intent.setClass(this.activity, PassCodeActivity.class);
                                this.activity.startActivity(intent);
                                return;
                            }
                            settingPreferences.setPassCodeEnabled(isChecked);
                            break;
                        case R.string.settings_pass_code_notification_unlock:
                            settingPreferences.setNotificationClickEnabled(isChecked);
                            break;
                        case R.string.settings_private_notification:
                            // Saves and then posts PreferenceChangedEvent(1) on the default
                            // EventBus, so subscribers see the new value on disk. The return skips
                            // the shared save.
                            settingPreferences.setPrivateNotification(isChecked);
                            SettingsStore.save(getApplicationContext(), settingPreferences);
                            EventBus.getDefault().post(new PreferenceChangedEvent(1));
                            return;
                        case R.string.settings_screen_lock_enable:
                            settingPreferences.setLockEnabled(isChecked);
                            break;
                        case R.string.settings_screen_lock_enable_foreground:
                            // The value is saved before KeyguardService is started, so the stored
                            // preference is already updated when the service gets the start
                            // request.
                            settingPreferences.setForeground(isChecked);
                            SettingsStore.save(getApplicationContext(), settingPreferences);
                            startKeyguardService();
                            return;
                        // Ids with no preference field end up here: the row's checked state
                        // changes but nothing is saved.
                        default:
                            return;
                    }
                    SettingsStore.save(getApplicationContext(), settingPreferences);
                    return;
                }
            }
        }
    };

    /**
     * Handles taps on action rows by resource id. Each case opens a dialog, another activity or a
     * system screen; nothing here changes preferences directly except the carrier dialog's
     * callback.
     */
    private SettingAdapter.ActionListener actionClickListener = item -> {
        switch (item.getId()) {
            case R.string.settings_appearance_slide2unlock_edit:
                UnlockStyleDialog.getInstance().show(this);
                return;
            case R.string.settings_appearance_carrier_edit:
                // The dialog is prefilled with the stored carrier, or with "Iphone X" when the
                // stored text is empty.
                final SettingPreferences preferences = SettingsStore.load(getApplicationContext());
                String title = getResources().getString(R.string.settings_appearance_carrier_edit);
                String message = "";
                String value = preferences.getCarrier();
                if (value.length() == 0) {
                    value = "Iphone X";
                }
                InputDialog.Callback inputCallback = new InputDialog.Callback() {
                    @Override
                    public void onInput(Object obj) {
                        String input = (String) obj;
                        // A null input leaves the carrier unchanged. An empty string is saved, and
                        // the next time the dialog opens it again shows the default text.
                        if (input != null) {
                            preferences.setCarrier(input);
                            SettingsStore.save(getApplicationContext(), preferences);
                        }
                    }

                    @Override
                    public void onCancel(Object obj) {

                    }
                };
                InputDialog.getInstance().show(activity, title, message, value, inputCallback);
                return;
            case R.string.settings_pass_code_change:
                Intent intent = new Intent();
                intent.setClass(this.activity, PassCodeActivity.class);
                this.activity.startActivity(intent);
                return;
            case R.string.settings_screen_lock_system_enable:
                try {
                    Intent intent1 = new Intent();
                    // Fires the system SET_NEW_PASSWORD screen; if no activity accepts it, the
                    // exception is printed and the tap does nothing.
                    intent1.setAction("android.app.action.SET_NEW_PASSWORD");
                    startActivity(intent1);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.string.settings_wallpaper_apple:
                Intent intent3 = new Intent();
                intent3.setClass(this, WallpaperActivity.class);
                startActivity(intent3);
                break;
            case R.string.settings_wallpaper_gallery:
                try {
                    // Picks an image with request code 100; onActivityResult's case 100 hands the
                    // chosen image to WallpaperLoader.
                    Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
                    intent2.setType("image/*");
                    startActivityForResult(intent2, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    };

    /**
     * Back leaves the screen only once the "apprater" preferences hold either "dontshowagain" or
     * "click_later". Until then each press shows the AppRater dialog instead of closing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences pref = this.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (!pref.getBoolean("dontshowagain", false)) {
            if (!pref.getBoolean("click_later", false)) {
                AppRater.showRateDialog(this, pref.edit(), true);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the missing-grant list and shows the panel only when it is non-empty. When nothing
     * is missing, the panel hides and KeyguardService is started, so with every grant in place
     * each onResume starts the service again.
     */
    private void updatePermissions() {
        List<PermissionItem> permissionItems = buildPermissionItems();
        permissionAdapter.setNewData(permissionItems);
        if (permissionAdapter.getData().size() > 0) {
            // Returning true consumes every touch on the panel itself while it is shown.
            permissionsView.setOnTouchListener((v, event) -> true);
            permissionsView.setVisibility(View.VISIBLE);
        } else {
            permissionsView.setVisibility(View.GONE);
            startKeyguardService();
        }

        if (isNotificationListenerEnabled()) {
            // Disable and re-enable the listener services
            PackageManager pm = getPackageManager();
            pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(this, NotificationService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, MusicControlService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(this, MusicControlService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Lists the grants still missing; an empty list means all are granted. Each item id doubles as
     * the request code in the panel's click handler and in onActivityResult: 101 overlay, 102
     * camera and 104 system settings write (checked only from API 23), 103 notification listener
     * (any version), 105 notification policy access (API 24 and up). The list order is 101, 102,
     * 104, 103, 105.
     */
    private List<PermissionItem> buildPermissionItems() {
        List<PermissionItem> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                final PermissionItem permission = new PermissionItem(101);
                permission.setContent(getString(R.string.permission_draw_over_apps_content));
                permission.setTitle(getString(R.string.permission_draw_over_apps_title));
                list.add(permission);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                final PermissionItem permission = new PermissionItem(102);
                permission.setContent(getString(R.string.permission_camera_content));
                permission.setTitle(getString(R.string.permission_camera_title));
                list.add(permission);
            }

            if (!Settings.System.canWrite(getApplicationContext())) {
                final PermissionItem permission = new PermissionItem(104);
                permission.setContent(getString(R.string.permission_modify_system_content));
                permission.setTitle(getString(R.string.permission_modify_system_title));
                list.add(permission);
            }
        }

        if (!isNotificationListenerEnabled()) {
            final PermissionItem permission = new PermissionItem(103);
            permission.setContent(getString(R.string.permission_notification_content));
            permission.setTitle(getString(R.string.permission_notification_title));
            list.add(permission);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Ask for notification policy access if it is not granted yet
            if (null != notificationManager) {

                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    final PermissionItem permission = new PermissionItem(105);
                    permission.setContent(getString(R.string.permission_notification_policy_access_content));
                    permission.setTitle(getString(R.string.permission_notification_policy_access_title));
                    list.add(permission);
                }
            }
        }
        return list;

    }

    /**
     * True only when the secure setting "enabled_notification_listeners" contains
     * "packageName/canonicalName" for every entry from NotificationPermissions.getAll. A null or
     * empty setting gives false. count is the number of missing entries; with two entries and one
     * missing it is 1, so the result is false. The check is a substring match on the whole setting
     * string.
     */
    private boolean isNotificationListenerEnabled() {

        List<NotificationPermission> permissions = NotificationPermissions.getAll(getApplicationContext());

        final String enabledListeners = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");

        if (enabledListeners == null) {
            return false;
        }

        if (TextUtils.isEmpty(enabledListeners)) {
            return false;
        }
        int count = 0;
        for (NotificationPermission permission : permissions) {
            final String canonicalName = permission.getCanonicalName();
            if (!enabledListeners.contains(getPackageName() + "/" + canonicalName)) {
                count++;
            }
        }
        return count == 0;
    }

    /**
     * Opens this app's own store page and shows a toast if startActivity throws. The app is marked
     * rated either way, so ratingTask asks no more even when no store app exists.
     */
    final void rateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(activity, "Can not find Google Play.", Toast.LENGTH_LONG).show();
        }
        RateState.getInstance().setRated(activity, true);
    }

    /**
     * Explicit start request for KeyguardService, sent from updatePermissions once nothing is
     * missing and after the foreground switch changes.
     */
    private void startKeyguardService() {
        Intent mServiceIntent = new Intent();
        mServiceIntent.setClass(this, KeyguardService.class);
        this.startService(mServiceIntent);
    }

    /**
     * Shows the rating title, content and button texts, and sends the button taps to callback; the
     * last argument is passed as null.
     */
    final void showRatingDialog(DialogManager.Callback callback) {

        DialogManager.getInstance().showDialog(this.activity,
                R.string.inquiry_rating_title,
                R.string.inquiry_rating_content,
                R.string.inquiry_rating_positive,
                R.string.inquiry_rating_negative,
                callback,
                null
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101 to 103 rebuild the permission panel on return. Code 104 has no case here, so
        // that change shows up through onResume's updatePermissions instead.
        switch (requestCode) {
            case 101:
            case 102:
            case 103:
                updatePermissions();
                break;
            case 100:
                // Data is null when the picker is left without a choice; nothing is applied.
                if (data == null) {
                    System.out.println("data is null");
                    return;
                }
                try {
                    // The chosen image is opened as a stream and handed to WallpaperLoader with
                    // mainHandler; any failure to open or apply it is printed.
                    Uri selectedImage = Uri.parse(data.getData().toString());
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    WallpaperLoader.getInstance().applyWallpaper(getApplicationContext(), mainHandler, imageStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both SDK calls run before the views exist and before loadAds is called further down.
        ZAndroidSDK.init(this);
        SdkStarter.start(this);


        this.activity = this;

        setContentView(R.layout.activity_settings);
        this.permissionsView = findViewById(R.id.permissions);
        // The panel starts from the grant state at creation; onResume calls updatePermissions
        // right after onCreate, which sets the panel's visibility.
        final List<PermissionItem> permissionItems = buildPermissionItems();
        final RecyclerView mRecyclerView = this.permissionsView.findViewById(R.id.permission_recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        this.permissionAdapter = new PermissionAdapter(permissionItems);
        mRecyclerView.setAdapter(this.permissionAdapter);
        // Maps each panel item to the screen that grants it. Camera is requested at runtime
        // through AndPermission and the panel refreshes on grant. Overlay (101) and settings write
        // (104) set intent and requestCode, then break to the shared startActivityForResult at the
        // end. On versions below what a grant needs, the tap does nothing.
        this.permissionAdapter.setOnPermissionClickListener((view, permissionItem) -> {
            Intent intent;
            int requestCode;
            switch (permissionItem.getId()) {
                case 102:
                    AndPermission.with(SettingsActivity.this).permission(Manifest.permission.CAMERA).onGranted(it -> {
                        updatePermissions();
                    }).onDenied(it -> {
                    }).start();
                    return;
                case 101:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        requestCode = 101;
                        break;
                    } else {
                        return;
                    }
                case 103:
                    Intent settingsIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    } else {
                        settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    }
                    // Listener settings open with request code 103, so the panel is rebuilt when
                    // that screen returns.
                    startActivityForResult(settingsIntent, 103);

                    // Start NotificationActivity shortly after opening the listener settings
                    mainHandler.postDelayed(() -> {
                        Intent intent1 = new Intent(getApplicationContext(), NotificationActivity.class);
                        startActivity(intent1);
                    }, 300);
                    return;
                case 105:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Opened without a request code, so this grant shows up through onResume's
                        // updatePermissions.
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                        return;
                    } else {
                        return;
                    }
                case 104:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        requestCode = 104;
                        break;
                    } else {
                        return;
                    }
                default:
                    return;
            }
            startActivityForResult(intent, requestCode);
        });
        // One snapshot of preferences supplies the initial state of every row below.
        final SettingPreferences settingPreferences = SettingsStore.load(getApplicationContext());

        RecyclerView mSettingRecyclerView = this.findViewById(R.id.setting_recyclerView);
        LinearLayoutManager mSettingLayoutManager = new LinearLayoutManager(this);
        mSettingLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSettingRecyclerView.setLayoutManager(mSettingLayoutManager);

        // Screen lock
        screenLockItem = new SettingExpandableItem(R.string.settings_screen_lock_title);
        screenLockItem.addSubItem(new SettingItem(R.string.settings_screen_lock_enable,
                true, settingPreferences.isLockEnabled()));
        screenLockItem.addSubItem(new SettingItem(R.string.settings_screen_lock_enable_foreground,
                true, settingPreferences.isForeground()));
        screenLockItem.addSubItem(new SettingItem(R.string.settings_screen_lock_system_enable,
                false, false));

        // Theme
        themeItem = new SettingExpandableItem(R.string.settings_theme_title);
        List<SettingThemeItem> themes = ThemeRepository.getThemes();
        // When the stored index is past the last theme, it is reset to 0 and saved before the
        // loop below, so the first theme shows checked.
        if (settingPreferences.getUsingThemeIndex() >= themes.size()) {
            settingPreferences.setUsingThemeIndex(0);
            SettingsStore.save(getApplicationContext(), settingPreferences);
        }
        for (int id = 0; id < themes.size(); id++) {
            SettingThemeItem theme = themes.get(id);
            if (settingPreferences.getUsingThemeIndex() == id) {
                theme.setChecked(true);
            } else {
                theme.setChecked(false);
            }
            this.themeItem.addSubItem(theme);
        }

        // Pass code
        SettingExpandableItem securityItem = new SettingExpandableItem(R.string.settings_pass_code_title);
        // The pass code switch starts on only when the flag is set and a non-empty code is stored;
        // onResume applies the same rule.
        boolean passCodeEnabled = settingPreferences.isPassCodeEnabled();
        String passCodeValues = SettingsStore.load(getApplicationContext()).getPassCodeValues();
        if (passCodeValues == null || passCodeValues.length() <= 0) {
            passCodeEnabled = false;
        }
        securityItem.addSubItem(new SettingItem(R.string.settings_pass_code_enable
                , true, passCodeEnabled));
        securityItem.addSubItem(new SettingItem(R.string.settings_pass_code_change
                , false, false));
        securityItem.addSubItem(new SettingItem(R.string.settings_pass_code_notification_unlock,
                true, settingPreferences.isNotificationClickEnabled()));
        securityItem.addSubItem(new SettingItem(R.string.settings_private_notification
                , true, settingPreferences.isPrivateNotification()));
        // The music control row exists only from API 21; switchListener cannot reach its case on
        // older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            securityItem.addSubItem(new SettingItem(R.string.settings_music_control_enable,
                    true, settingPreferences.isMusicControlEnabled()));
        }

        // Wallpaper
        SettingExpandableItem wallpaperItem = new SettingExpandableItem(R.string.settings_wallpaper_title);
        // Wallpaper rows are handled by actionClickListener: the first opens WallpaperActivity,
        // the second opens the gallery picker.
        wallpaperItem.addSubItem(new SettingItem(R.string.settings_wallpaper_apple));
        wallpaperItem.addSubItem(new SettingItem(R.string.settings_wallpaper_gallery));

        // Appearance
        SettingExpandableItem appearanceItem = new SettingExpandableItem(R.string.settings_appearance_title);
        appearanceItem.addSubItem(new SettingItem(R.string.settings_appearance_slide2unlock_edit));
        appearanceItem.addSubItem(new SettingItem(R.string.settings_appearance_carrier_edit));
        appearanceItem.addSubItem(new SettingItem(R.string.settings_appearance_vibration,
                true, settingPreferences.isVibration()));
        appearanceItem.addSubItem(new SettingItem(R.string.settings_appearance_sound,
                true, settingPreferences.isUnlockSound()));
        appearanceItem.addSubItem(new SettingItem(R.string.settings_appearance_timeformat_24hour,
                true, settingPreferences.isTwentyFourFormat()));
        appearanceItem.addSubItem(new SettingItem(R.string.settings_appearance_battery_percentage,
                true, settingPreferences.isBatteryPercentage()));


        // This order sets the screen order; the ad row is later inserted at themeItem's position,
        // between the screen lock and theme groups.
        items.add(this.screenLockItem);
        items.add(themeItem);
        items.add(securityItem);
        items.add(wallpaperItem);
        items.add(appearanceItem);

        settingAdapter = new SettingAdapter(this, items);
        // Every group starts expanded, so all rows are visible without taps.
        settingAdapter.expandAll();
        mSettingRecyclerView.setAdapter(settingAdapter);
        settingAdapter.setOnMarketClickListener(this.marketListener);
        settingAdapter.setOnThemeClickListener(this.themeClickListener);
        settingAdapter.setOnSwitchChangedListener(this.switchListener);
        settingAdapter.setOnActionClickListener(this.actionClickListener);

        // An empty response is ignored. Otherwise, on mainHandler, the ad list is replaced, the
        // index reset and the first ad inserted at themeItem's position, which pushes the theme
        // group down by one. The timer is then reset and started with the same 20000 as delay and
        // period, so each tick swaps in the next ad.
        ZAndroidSDK.loadAds("settings", new AinCallback() {
            @Override
            public void onComplete(String tag, List<AinAd> response) {
                if (response.size() <= 0) {
                    return;
                }
                mainHandler.post(() -> {
                    ads.clear();
                    ads.addAll(response);
                    adIndex = 0;
                    AinAd ad = response.get(adIndex);
                    SettingAinAdItem settingAinAdItem = new SettingAinAdItem(ad.getTitle(), ad.getPkn(), ad.getContent(), ad.getIcon(), ad.getBig_icon());
                    int pos = settingAdapter.getData().indexOf(themeItem);
                    settingAdapter.addData(pos, settingAinAdItem);
                    // add rotator
                    adTimer.cancel();
                    adTimer.clearTask();
                    adTimer.setTask(adRotator);
                    adTimer.schedule(20000, 20000);
                });
            }

            @Override
            public void onStart(String tag) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ad rotation while the screen is hidden, and drops a pending rating prompt so it
        // cannot fire after leaving.
        adTimer.cancel();
        adTimer.clearTask();
        mainHandler.removeCallbacks(ratingTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs first so that permissionsView visibility is current before the rating decision
        // below.
        updatePermissions();

        // Resyncs the pass code switch, which PassCodeActivity may have changed: it is on only
        // when the flag is set and a code is stored. setData with the same object at its own
        // position redraws that row.
        for (MultiItemEntity item : settingAdapter.getData()) {
            if (item instanceof SettingItem) {
                SettingItem targetItem = (SettingItem) item;
                if (targetItem.getId() == R.string.settings_pass_code_enable) {
                    try {
                        final SettingPreferences preferences = SettingsStore.load(getApplicationContext());
                        boolean passCodeEnabled = preferences.isPassCodeEnabled();
                        String passCodeValues = preferences.getPassCodeValues();
                        if (passCodeValues == null || passCodeValues.length() <= 0) {
                            passCodeEnabled = false;
                        }
                        int pos = settingAdapter.getData().indexOf(item);
                        targetItem.setChecked(passCodeEnabled);
                        settingAdapter.setData(pos, targetItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        // The rating prompt is scheduled only when no grant is missing, 20000 ms after each
        // resume.
        if (permissionsView.getVisibility() != View.VISIBLE) {
            mainHandler.postDelayed(ratingTask, 20000);
        }
        // Rotation restarts only with two or more ads, with zero delay, so the first tick moves
        // straight on (adIndex 0 becomes 1). On the first resume the list is still empty, and the
        // loadAds callback starts the timer instead.
        if (ads.size() > 1) {
            // add rotator
            adTimer.cancel();
            adTimer.setTask(adRotator);
            adTimer.schedule(0, 20000);
        }
    }


}
