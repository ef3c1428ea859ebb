/*
 * Drives the home page of the lock screen: a clock and date header, a music panel, an expandable
 * app list with a footer, and camera and flashlight shortcut buttons. The constructor wires these
 * views together and posts a first refresh. startListening then registers a time and locale
 * receiver and a settings observer, and onPause unregisters both, so these two calls must
 * alternate. Each time or settings change runs updateTimeDisplay, which redraws the clock and also
 * rebuilds the app list through loadAppList. All UI work is posted to one static Handler shared by
 * every instance.
 */
package com.valribex.phonex.controlcenter2;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.lockscreen.uielements.ios12.effect.EffectBinder;
import com.lockscreen.uielements.ios12.effect.PressEffect;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.adapter.AppListAdapter;
import com.valribex.phonex.panel.BasePanel;
import com.valribex.phonex.panel.music.MusicPanel;
import com.valribex.phonex.controlcenter3.LockScreen;
import com.valribex.phonex.util.AdTrackProvider;
import com.valribex.phonex.util.FontHelper;
import com.valribex.phonex.util.SettingsHelper;
import com.valribex.phonex.util.TimeFormatter;
import com.valribex.phonex.dao.RateState;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.AdmobTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class LockHomeView extends BasePanel {

    /**
     * Handler() with no arguments binds to the Looper of the thread that initializes this class,
     * and every instance posts its updates here.
     */
    private static Handler handler = new Handler();
    /**
     * Receives three parallel lists (names, package names, items) from loadAppList.
     */
    private AppListAdapter adapter;
    private LockScreen lockScreen;

    private ExpandableListView listView;

    private View headerView;
    private View timePart, musicPart;
    private TextView dateText, timeText;

    private MusicPanel musicView;

    private View footerView;

    private View flashlightButton;
    private ImageView flashlightIcon;
    private View searchBadgeView;

    public LockHomeView(View rootView, LockScreen lockScreen) {
        super(rootView);
        this.lockScreen = lockScreen;

        LayoutInflater inflater = LayoutInflater.from(context);
        searchBadgeView = inflater.inflate(R.layout.search_badge, listView, false);
        adapter = new AppListAdapter(lockScreen);

        listView = (ExpandableListView) rootView.findViewById(R.id.ios12_home_lock_expand_list);

        headerView = inflater.inflate(R.layout.ios12_complete_header, listView, false);
        timePart = headerView.findViewById(R.id.ios12x_header_time_part);

        musicPart = headerView.findViewById(R.id.ios12_header_music_part);

        footerView = inflater.inflate(R.layout.ios12x_lock_home_footer, listView, false);

        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        // The clock and date views live in the list header, so they scroll with the app list.
        timeText = (TextView) timePart.findViewById(R.id.ios12x_lock_home_time_textView);
        dateText = (TextView) timePart.findViewById(R.id.ios12x_lock_home_date_textView);

        Typeface timeTypeface = FontHelper.getInstance().getTimeTypeface(context);
        Typeface dateTypeface = FontHelper.getInstance().getTextTypeface(context);
        timeText.setTypeface(timeTypeface);
        dateText.setTypeface(dateTypeface);

        // Owns the music part of the header; it is started in startListening and receives the
        // music events forwarded by onEvent.
        musicView = new MusicPanel(musicPart);

        // Editing is opened through the panel host, while app clicks pass the clicked name to
        // RateState together with the context.
        adapter.setOnEditClickListener(() -> RateState.getInstance().openEditor(getHost()));

        adapter.setOnAppClickListener(name -> RateState.getInstance().openApp(context, name));

        View cameraButton = rootView.findViewById(R.id.ios12x_lock_home_camera_button);
        PressEffect pressEffect = new PressEffect();
        cameraButton.setOnTouchListener(pressEffect.getTouchListener());
        // The press effect scales the button to 1.5 and leaves its alpha unchanged.
        EffectBinder.EffectConfig config = new EffectBinder.EffectConfig();
        config.alphaEnabled = false;
        config.scale = 1.5f;
        EffectBinder.bind(pressEffect, config);
        cameraButton.setOnTouchListener(pressEffect.getTouchListener());
        pressEffect.setOnClickListener(v -> {
            // The click posts to the shared handler, so the camera action reaches the lock
            // screen's alert window after the touch event has finished.
            handler.post(() -> {
                lockScreen.alertWindow.dispatch("_____android.camera");
            });
        });

        flashlightButton = rootView.findViewById(R.id.ios12x_lock_home_flashlight_button);
        flashlightIcon = (ImageView) rootView.findViewById(R.id.ios12x_lock_home_flashlight_imageView);
        PressEffect effectFlashlight = new PressEffect();
        flashlightButton.setOnTouchListener(effectFlashlight.getTouchListener());
        EffectBinder.EffectConfig flashlightConfig = new EffectBinder.EffectConfig();
        flashlightConfig.alphaEnabled = false;
        flashlightConfig.scale = 1.5f;
        EffectBinder.bind(effectFlashlight, flashlightConfig);
        flashlightButton.setOnTouchListener(effectFlashlight.getTouchListener());
        effectFlashlight.setOnClickListener(v -> {
            handler.post(() -> {
                // The torch is toggled first and the style is read afterwards, so the icon shows
                // the new state.
                SettingsHelper.toggleFlashlight();
                updateFlashlightStyle();
            });
        });

        // The refresh is posted, so the first time text and app list appear only after the
        // constructor has returned.
        updateTimeDisplay();
    }

    /**
     * Builds the adapter rows from two RateState lists: the main apps, then, only when extra apps
     * exist, one separator row followed by the extras. The names, package names and items lists
     * stay index-aligned as long as each map's "name" and "pkn" lists are.
     */
    private void loadAppList() {
        List apps = new ArrayList<>();
        HashMap<String, List<String>> appLists = RateState.getInstance().getAppLists(context, false);

        // Both maps must contain a "pkn" and a "name" list; iterating or copying a missing one
        // throws a NullPointerException.
        for (String pkn : appLists.get("pkn")) {
            apps.add(RateState.getInstance().getAppItem(context, false, pkn));
        }

        // listExpand holds exactly one empty list, so addAll below appends a single empty-list
        // item as the separator row.
        List listExpand = new ArrayList<>();
        listExpand.add(new ArrayList<>());

        List extraApps = new ArrayList<>();
        HashMap<String, List<String>> extraAppLists = RateState.getInstance().getAppLists(context, true);
        for (String pkn : extraAppLists.get("pkn")) {
            extraApps.add(RateState.getInstance().getAppItem(context, true, pkn));
        }

        List listSlide = new ArrayList<>(apps);

        List<String> namesSlide = new ArrayList<>(appLists.get("name"));
        List<String> pknsSlide = new ArrayList<>(appLists.get("pkn"));


        // For example, 3 main apps and 2 extras give 6 rows: indices 0 to 2 are main apps, 3 is
        // the separator with the marker name and the string "null" as its package, and 4 to 5 are
        // the extras. With no extras, only the 3 main rows are set.
        if (!extraApps.isEmpty()) {
            listSlide.addAll(listExpand);
            namesSlide.add("com.expand.expand_blank_type");
            pknsSlide.add("null");

            listSlide.addAll(extraApps);
            namesSlide.addAll(extraAppLists.get("name"));
            pknsSlide.addAll(extraAppLists.get("pkn"));

        }

        adapter.setData(namesSlide, pknsSlide, listSlide);


    }

    /**
     * Chooses icon and background from the current torch state, and also makes the button visible
     * whichever branch runs.
     */
    private void updateFlashlightStyle() {
        if (SettingsHelper.isFlashlightOn()) {
            flashlightIcon.setImageResource(R.drawable.ios12x_cc_flashlight_on);
            flashlightButton.setBackgroundResource(R.drawable.ios12x_lock_home_flashlight_on_bg);
        } else {
            flashlightIcon.setImageResource(R.drawable.ios12x_cc_flashlight_off);
            flashlightButton.setBackgroundResource(R.drawable.ios12x_lock_home_flashlight_off_bg);
        }
        flashlightButton.setVisibility(View.VISIBLE);
    }

    final void updateTimeDisplay() {
        // Everything runs on the shared handler, so calls from receivers and observers only queue
        // work.
        handler.post(() -> {
            TimeFormatter formatter = new TimeFormatter(context);
            String date = formatter.getDate();
            dateText.setText(date);

            // The 12-hour string is always computed, but it is shown only when the app's own
            // SettingsStore has 24-hour format off.
            String time12 = formatter.getTime12();

            boolean hour24 = SettingsStore.load(context).isTwentyFourFormat();
            String time = hour24 ? formatter.getTime24() : time12;
            timeText.setText(time);

            // The app list is rebuilt on every clock refresh, including each minute tick.
            loadAppList();
        });
    }


    @Override
    public void startListening() {
        IntentFilter filter = new IntentFilter();
        // TIME_TICK arrives each minute; the other three actions cover manual clock, time zone and
        // language changes, which all alter the text.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // timeReceiver is a ThreadLocal, so onPause gets this same receiver only when it runs on
        // the thread that called startListening.
        context.registerReceiver(timeReceiver.get(), filter);

        ContentResolver resolver = context.getContentResolver();
        // With notifyForDescendants true, a change to any system setting under this URI triggers
        // updateTimeDisplay.
        resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        updateTimeDisplay();
        musicView.start();

        // updateTimeDisplay above already queues loadAppList, so starting the panel builds the
        // list twice.
        handler.post(this::loadAppList);

        // Native ads are requested only when RateState reports that the user is not ad-free.
        if (!RateState.getInstance().isAdFree(context.getApplicationContext())) {
            loadNativeAds();
        }

    }

    @Override
    public void onEvent(MusicCommand command) {
        // Base handling runs first; the music panel then gets the same command.
        super.onEvent(command);
        if (musicView != null) {
            musicView.onEvent(command);
        }
    }

    /**
     * Undoes startListening's registrations, so only one of each is active while locked.
     */
    @Override
    public void onPause() {
        context.unregisterReceiver(timeReceiver.get());
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    @Override
    public void showContent() {
        super.showContent();
        // Restores full opacity and visibility after hideContent set the view to GONE or a swipe
        // on the lock screen faded its alpha.
        rootView.setAlpha(1);
        rootView.setVisibility(View.VISIBLE);
        // The torch may have been switched from the control center.
        updateFlashlightStyle();
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // GONE also removes the home page from layout, so it takes no space while hidden.
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        // Each resume refresh rebuilds the app list, posted on the shared handler.
        handler.post(this::loadAppList);
    }

    @Override
    public void onHide() {
        super.onHide();
        if (musicView != null) {
            musicView.onHide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The anonymous subclass adds the onChange behaviour. Its Handler is created while this field
     * initializes, so callbacks arrive on that constructing thread's Looper.
     */
    private ContentObserver settingsObserver = new SettingsObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateTimeDisplay();
        }
    };

    /**
     * initialValue builds the receiver lazily on the first get() in each thread; later calls on
     * that thread return the same instance, which registerReceiver and unregisterReceiver both
     * need.
     */
    private final ThreadLocal<BroadcastReceiver> timeReceiver = new ThreadLocal<BroadcastReceiver>() {
        @Override
        protected BroadcastReceiver initialValue() {
            return createReceiver();
        }

        protected BroadcastReceiver createReceiver() {
            return new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateTimeDisplay();
                }
            };
        }
    };

    /**
     * Only passes the Handler to ContentObserver; the change handling is added by the
     * settingsObserver field.
     */
    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

    }

    private  void loadAdmobNative(AdmobTrack adsTrack) {
    }

    private void loadFacebookNative(AdmobTrack adsTrack) {
    }

    /**
     * Picks a network weighted by quantity. For example, Admob 2 and Facebook 2 give total 4 and
     * pick 0 to 3: 0 and 1 load Admob, 2 and 3 load Facebook. Other networks add to the total, and
     * picks in their range load nothing. If a network appears more than once, its last quantity is
     * used for selection, but every entry adds to the total.
     */
    public void loadNativeAds() {
        AdmobTrack adsTrack = AdTrackProvider.getTrack(this.context);
        // Does nothing when there is no track or its native list is null or empty.
        if (adsTrack != null && adsTrack.getNativeX() != null && !adsTrack.getNativeX().isEmpty()) {
            int total = 0;
            int admobQuantity = 0;
            int facebookQuantity = 0;
            for (AdmobTrack.NativeBean nativeBean : adsTrack.getNativeX()) {
                int sum = total + nativeBean.getQuantity();
                // The ad network names are compared case-insensitively by lowercasing both sides.
                if (TextUtils.equals(nativeBean.getAd().toLowerCase(), "Facebook".toLowerCase())) {
                    facebookQuantity = nativeBean.getQuantity();
                }
                if (TextUtils.equals(nativeBean.getAd().toLowerCase(), "Admob".toLowerCase())) {
                    admobQuantity = nativeBean.getQuantity();
                }
                total = sum;
            }

            // Picks a network at random, weighted by the configured quantities
            if (total != 0) {
                // nextInt(total) returns a value from 0 to total - 1 inclusive.
                int pick = new Random().nextInt(total);
                if (pick < admobQuantity) {
                    Log.e("HomeFragment", "loadNativeAds: LoadGoogleNative");
                    loadAdmobNative(adsTrack);
                } else if (pick < admobQuantity + facebookQuantity) {
                    Log.e("HomeFragment", "loadNativeAds: LoadFacebookNative");
                    loadFacebookNative(adsTrack);
                }
            }

        }

    }

}
