/*
 * Builds and drives a control-center overlay hosted by a LockScreen, with wireless tiles, a media
 * card, auto-rotate and dnd buttons, brightness and volume sliders, a mirror tile and a four-item
 * app grid. initViews finds the views and wires touch effects, listeners and the app adapter.
 * layoutViews then sizes every tile from the container's measured width and height and leaves the
 * root invisible. show and hide switch the root's visibility, animating tiles in and re-reading
 * each setting from SettingsHelper. Between onResume and onPause a WirelessStateMonitor reports
 * Wi-Fi and Bluetooth changes, onEvent feeds the media card from MusicCommand events, and
 * callback-driven UI updates go through one static Handler.
 */
package com.valribex.phonex.controlcenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.lockscreen.uielements.ios12.PanelButton;
import com.lockscreen.uielements.ios12.ShapeUtils;
import com.lockscreen.uielements.ios12.PanelSeekBar;
import com.lockscreen.uielements.ios12.effect.EffectBinder;
import com.lockscreen.uielements.ios12.effect.PressEffect;
import com.valribex.phonex.adapter.AppGridAdapter;
import com.valribex.phonex.controlcenter3.LockScreen;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.helper.ViewClickHelper;
import com.valribex.phonex.helper.WirelessStateMonitor;
import com.valribex.phonex.model.ControlCenterApp;
import com.valribex.phonex.panel.BasePanel;
import com.valribex.phonex.util.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

class ControlCenterPanel extends BasePanel {
    /**
     * One Handler shared by every instance. A Handler built with no Looper binds to the looper of
     * the thread that first initialises this class, and all deferred view updates here are posted
     * through it.
     */
    private static Handler handler = new Handler();
    private GridView apps_gridView;
    private AppGridAdapter adapter;
    private View airplaneView;
    private ImageView airplane_imageView;
    private View cellularView;
    private ImageView cellular_imageView;
    private View wifiView;
    private ImageView wifi_imageView;
    private View bluetoothView;
    private ImageView bluetooth_imageView;
    private PanelButton autoRotateView;
    private PanelButton dndView;
    private PanelSeekBar brightnessSeekBar;
    private PanelSeekBar volumeSeekBar;
    private ImageView prevImageView;
    private ImageView nextImageView;
    private ImageView play_pause_ImageView;
    private TextView titleTextView;
    private TextView artistTextView;
    private View wirelessView;
    private View musicView;
    private View mirrorView;
    private boolean pendingUpdate = false;
    /**
     * Tiles that show animates in and hide makes invisible. The apps grid is not in this list; its
     * adapter is told through onPanelShown and onPanelHidden instead.
     */
    private List<View> animatedViews = new ArrayList<>();
    /**
     * Reports Wi-Fi and Bluetooth changes to stateListener, but only while registered between
     * onResume and onPause.
     */
    private WirelessStateMonitor monitor;
    /**
     * Shared by every tile that uses a PressEffect. The panel-closing cases close first and then
     * dispatch, so the panel is gone before the target screen opens.
     */
    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.ios11_control_center_mirrorView:
                this.host.resetLockScreen();
                this.host.alertWindow.dispatch("_____android.settings");
                break;
            // Unlike the mirror case, the airplane and cellular cases only dispatch and do not
            // call host.resetLockScreen first.
            case R.id.ios11_control_center_wireless_airplaneButton://airplane mode
                this.host.alertWindow.dispatch("_____android.airplane");
                break;
            case R.id.ios11_control_center_wireless_wifiButton:
                // The Wi-Fi and Bluetooth toggles do not redraw their tiles here; the redraw
                // arrives through stateListener, so a toggle made while the monitor is stopped
                // leaves the tile stale until the next show.
                SettingsHelper.toggleWifi(context);
                break;
            case R.id.ios11_control_center_wireless_cellularButton:
                this.host.alertWindow.dispatch("_____android.cellular");
                break;
            case R.id.ios11_control_center_wireless_bluetoothButton:
                SettingsHelper.toggleBluetooth();
                break;
            case R.id.ios11_control_center_musicView_play_pause_ImageView:
                // From Lollipop on, the command is posted on the default EventBus and the icon is
                // changed only by onEvent type 7. Older releases use the broadcast below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new MusicCommand(1));
                } else {
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // isMusicActive is read before the broadcast. If music is playing it sends
                    // "pause", otherwise "play"; a null AudioManager counts as not playing.
                    intent.putExtra("command", am != null && am.isMusicActive() ? "pause" : "play");
                    context.sendBroadcast(intent);
                    // Re-checks isMusicActive 200 ms later and sets the icon from the result,
                    // leaving the player time to react to the broadcast.
                    handler.postDelayed(()-> {
                        if (am != null && am.isMusicActive()) {
                            play_pause_ImageView.setImageResource(R.drawable.ios12x_cc_music_pause);
                        } else {
                            play_pause_ImageView.setImageResource(R.drawable.ios12x_cc_music_play);
                        }
                    }, 200);
                }
                break;
            case R.id.ios11_control_center_musicView_nextImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new MusicCommand(2));
                } else {
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "next");
                    context.sendBroadcast(intent);
                }
                break;
            case R.id.ios11_control_center_musicView_prevImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    EventBus.getDefault().post(new MusicCommand(3));
                } else {
                    Intent intent = new Intent("com.android.music.musicservicecommand");
                    intent.putExtra("command", "previous");
                    context.sendBroadcast(intent);
                }
                break;
            default:
                break;
        }
    };
    /**
     * Both callbacks re-read the current state on the handler instead of trusting the callback
     * argument, so the tile always reflects SettingsHelper at the time the post runs.
     */
    private WirelessStateMonitor.Listener stateListener = new WirelessStateMonitor.SettingsListenerAdapter() {
        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            handler.post(() -> updateBluetoothState());
        }

        @Override
        public void onWifiStateChanged(final int newState) {
            super.onWifiStateChanged(newState);
            handler.post(() -> updateWifiState());
        }
    };
    /**
     * Last playback state received through a type 7 event. It starts at -1, so until one arrives a
     * type 6 event always falls back to the default title and artist.
     */
    private int musicState = -1;
    /**
     * Used for resetLockScreen and for alertWindow.dispatch of tile and app targets.
     */
    private LockScreen host;

    ControlCenterPanel(View rootView, LockScreen host) {
        // Field initialisers such as clickListener, stateListener and animatedViews have already
        // run after super returns, so initViews can hand them out safely.
        super(rootView);
        this.host = host;
        initViews();
    }

    private static void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        // Grows from 30% to full size around the view's own centre. With fill disabled, no scale
        // remains once the 200 ms run ends.
        final ScaleAnimation a = new ScaleAnimation(.3f, 1f, .3f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        a.setFillAfter(false);
        a.setFillEnabled(false);
        a.setDuration(200);
        // Cancels any run still in progress, so repeated show calls restart cleanly from 30%.
        view.clearAnimation();
        view.startAnimation(a);
    }

    /**
     * Derives one square tile side from the container's size and builds every other dimension from
     * it. Example at density 1 with a 400x600 container: side is (400-10-45)/4=86, and the height
     * bound is (600-10-60)/5=106. 86 is kept, then capped to 66. Content is 66*4+45+10=319 wide
     * and 66*5+60+10=400 high, and the corner radius is 66/4=16.
     */
    private void layoutViews(View v) {
        final int padding = dpToPx(5);
        final int hugeInterval = dpToPx(15);
        final int smallInterval = dpToPx(15);
        final int maxTileWidth = dpToPx(66);
        int width = v.getWidth();
        int height = v.getHeight();
        int row1TileWidth = (width - padding * 2 - hugeInterval * 3) / 4;
        int row35TileHeight = (height - padding * 2 - smallInterval * 4) / 5;
        // Takes the smaller of the two bounds so that four columns fit the width and five rows fit
        // the height.
        if (row1TileWidth > row35TileHeight) {
            row1TileWidth = row35TileHeight;
        }
        // tiles never grow beyond the default size
        if (row1TileWidth > maxTileWidth) {
            row1TileWidth = maxTileWidth;
        }
        // The root is later resized to exactly this block of four by five tiles plus padding,
        // which is why the side is clamped above.
        int contentWidth = row1TileWidth * 4 + hugeInterval * 3 + padding * 2;
        int contentHeight = row1TileWidth * 5 + smallInterval * 4 + padding * 2;
        RelativeLayout.LayoutParams rl;
        RelativeLayout.LayoutParams frl;

        // first half
        RelativeLayout.LayoutParams wirelessRl = (RelativeLayout.LayoutParams) wirelessView.getLayoutParams();
        wirelessRl.width = row1TileWidth * 2 + hugeInterval;
        wirelessRl.height = row1TileWidth * 2 + smallInterval;
        wirelessRl.setMargins(padding, padding, 0, 0);
        wirelessView.setLayoutParams(wirelessRl);

        RelativeLayout.LayoutParams musicRl = (RelativeLayout.LayoutParams) musicView.getLayoutParams();
        musicRl.width = row1TileWidth * 2 + hugeInterval;
        musicRl.height = row1TileWidth * 2 + smallInterval;
        musicRl.setMargins(hugeInterval, padding, 0, 0);
        musicView.setLayoutParams(musicRl);

        rl = (RelativeLayout.LayoutParams) autoRotateView.getLayoutParams();
        rl.width = row1TileWidth;
        rl.height = row1TileWidth;
        rl.setMargins(padding, smallInterval, 0, 0);
        autoRotateView.setLayoutParams(rl);

        rl = (RelativeLayout.LayoutParams) dndView.getLayoutParams();
        rl.width = row1TileWidth;
        rl.height = row1TileWidth;
        rl.setMargins(hugeInterval, smallInterval, 0, 0);
        dndView.setLayoutParams(rl);

        rl = (RelativeLayout.LayoutParams) brightnessSeekBar.getLayoutParams();
        rl.width = row1TileWidth;
        rl.height = row1TileWidth * 2 + smallInterval;
        rl.setMargins(hugeInterval, smallInterval, 0, 0);
        brightnessSeekBar.setLayoutParams(rl);

        rl = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
        rl.width = row1TileWidth;
        rl.height = row1TileWidth * 2 + smallInterval;
        rl.setMargins(hugeInterval, smallInterval, 0, 0);
        volumeSeekBar.setLayoutParams(rl);

        rl = (RelativeLayout.LayoutParams) mirrorView.getLayoutParams();
        rl.width = row1TileWidth * 2 + hugeInterval;
        rl.height = row1TileWidth;
        rl.setMargins(padding, smallInterval, 0, 0);
        mirrorView.setLayoutParams(rl);

        rl = (RelativeLayout.LayoutParams) apps_gridView.getLayoutParams();
        rl.height = row1TileWidth * 2 + padding + hugeInterval;
        rl.setMargins(padding, smallInterval, padding, 0);
        apps_gridView.setLayoutParams(rl);

        // The radius is shared by the sliders, the two buttons and the three card backgrounds, so
        // all corners scale with the tile side.
        int radius = row1TileWidth / 4;
        brightnessSeekBar.setRadius(radius);
        volumeSeekBar.setRadius(radius);
        autoRotateView.setRadius(radius);
        dndView.setRadius(radius);
        Resources mResources = context.getApplicationContext().getResources();
        int bkColorNormal = mResources.getColor(R.color.ios11_panel_default_normal);
        GradientDrawable d = ShapeUtils.createRoundRect(radius, bkColorNormal);
        mirrorView.setBackground(d);

        d = ShapeUtils.createRoundRect(radius, bkColorNormal);
        wirelessView.setBackground(d);

        d = ShapeUtils.createRoundRect(radius, bkColorNormal);
        musicView.setBackground(d);

        ImageView[] musicImage = new ImageView[]{prevImageView, play_pause_ImageView, nextImageView};
        int margin = dpToPx(15);
        // Fits three buttons as four slots of the card width minus its side margins. For a 147
        // card that is (147-30)/4=29. The middle button gets 14 px on each side, using up the
        // fourth slot.
        int w = (musicRl.width - margin * 2) / 4;
        for (int i = 0, len = musicImage.length; i < len; i++) {
            ImageView iv = musicImage[i];
            iv.setScaleX(0.8f);// scale to 80%
            iv.setScaleY(0.8f);

            frl = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            frl.width = w;
            // The button height is half the card's width, not its height. The two match only
            // because the card is square.
            frl.height = musicRl.width / 2;
            if (i == 1) {
                frl.setMargins(w / 2, 0, w / 2, 0);
            }
            iv.setLayoutParams(frl);
            // Each call installs a fresh PressEffect touch listener routed to clickListener,
            // replacing the listener set on the same view in initViews.
            PressEffect builder = new PressEffect();
            builder.setOnClickListener(clickListener);
            iv.setOnTouchListener(builder.getTouchListener());
            EffectBinder.bind(builder, new EffectBinder.EffectConfig());
        }

        frl = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
        frl.width = musicRl.width - margin * 2;
        // Title and artist each take half of the card's upper half after the top margin. For 147
        // that is (73-15)/2=29 px.
        frl.height = (musicRl.height / 2 - margin) / 2;
        frl.setMargins(margin, margin, margin, 0);
        titleTextView.setLayoutParams(frl);

        frl = (RelativeLayout.LayoutParams) artistTextView.getLayoutParams();
        frl.width = musicRl.width - margin * 2;
        frl.height = (musicRl.height / 2 - margin) / 2;
        frl.setMargins(margin, 0, margin, 0);
        artistTextView.setLayoutParams(frl);

        // second half
        int margin2 = dpToPx(15);
        // Two circular buttons per row with three gaps. For a 147 card that is (147-45)/2=51 px,
        // so their radius of width/2 is 25.
        int w2 = (wirelessRl.width - margin2 * 3) / 2;
        GridLayout.LayoutParams gl;

        // viewGroup and imageGroup are parallel arrays; index i of one must match index i of the
        // other, because the tile and its icon are sized together.
        View[] viewGroup = new View[]{airplaneView, cellularView, wifiView, bluetoothView};
        ImageView[] imageGroup = new ImageView[]{airplane_imageView, cellular_imageView, wifi_imageView, bluetooth_imageView};
        for (int i = 0, len = viewGroup.length; i < len; i++) {
            View v_group = viewGroup[i];

            gl = (GridLayout.LayoutParams) v_group.getLayoutParams();
            gl.width = w2;
            gl.height = w2;
            gl.setMargins(margin2, margin2, 0, 0);
            v_group.setLayoutParams(gl);

            ImageView imageView = imageGroup[i];
            frl = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            frl.width = w2;
            frl.height = w2;
            imageView.setLayoutParams(frl);

            PressEffect builder = new PressEffect();
            builder.setOnClickListener(clickListener);
            v_group.setOnTouchListener(builder.getTouchListener());
            EffectBinder.bind(builder, new EffectBinder.EffectConfig());
        }
        // Must run after sizing: the round-rect radius is half the width set above.
        updateBluetoothState();
        updateWifiState();
        updateAirplaneState();
        updateWifiState();
        updateCellularState();

        apps_gridView.setHorizontalSpacing(hugeInterval);
        apps_gridView.setVerticalSpacing(smallInterval);
        // Grid items get the same side and radius as the single tiles, so the app buttons line up
        // with the column grid above.
        adapter.setItemSize(row1TileWidth, row1TileWidth, radius);

        RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        rootParams.width = contentWidth;
        rootParams.height = contentHeight;
        // Anchors the sized block to the parent's bottom centre and clears its horizontal margins,
        // while keeping any top and bottom margins from the layout.
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootParams.setMargins(0, rootParams.topMargin, 0, rootParams.bottomMargin);
        v.setLayoutParams(rootParams);
        // Leaves the panel hidden after layout, so the first show call passes its visibility check
        // and runs the entrance animation.
        rootView.setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        monitor = new WirelessStateMonitor(context);
        // Every lookup goes through the container v, and the views must exist before layoutViews
        // runs, since it reads their layout params.
        View v = rootView.findViewById(R.id.ios11_control_center_container);
        wirelessView = v.findViewById(R.id.ios11_control_center_wirelessView);
        musicView = v.findViewById(R.id.ios11_control_center_musicView);
        dndView = (PanelButton) v.findViewById(R.id.ios11_control_center_dndView);
        dndView.setOnClickListener(view -> {
            SettingsHelper.toggleDnd(context);
            // The setting is re-read in a later handler message, not inside the click, and the
            // button state is set from that reading rather than simply flipped.
            handler.post(() -> updateDndState());
        });
        updateDndState();
        brightnessSeekBar = (PanelSeekBar) v.findViewById(R.id.ios11_control_center_brightnessSeekBar);
        volumeSeekBar = (PanelSeekBar) v.findViewById(R.id.ios11_control_center_volumeSeekBar);
        apps_gridView = (GridView) v.findViewById(R.id.ios11_control_center_apps_gridView);
        airplaneView = v.findViewById(R.id.ios11_control_center_wireless_airplaneButton);
        airplane_imageView = (ImageView) v.findViewById(R.id.ios11_control_center_wireless_airplaneImageView);
        cellularView = v.findViewById(R.id.ios11_control_center_wireless_cellularButton);
        cellular_imageView = (ImageView) v.findViewById(R.id.ios11_control_center_wireless_cellularImageView);
        wifiView = v.findViewById(R.id.ios11_control_center_wireless_wifiButton);
        wifi_imageView = (ImageView) v.findViewById(R.id.ios11_control_center_wireless_wifiImageView);
        bluetoothView = v.findViewById(R.id.ios11_control_center_wireless_bluetoothButton);
        bluetooth_imageView = (ImageView) v.findViewById(R.id.ios11_control_center_wireless_bluetoothImageView);

        // A press effect without a click listener and without scaling gives the wireless card only
        // visual press feedback; its buttons get their own effects in layoutViews.
        PressEffect builder = new PressEffect();
        EffectBinder.EffectConfig ph = new EffectBinder.EffectConfig();
        ph.scaleOnPress = false;
        EffectBinder.bind(builder, ph);
        wirelessView.setOnTouchListener(builder.getTouchListener());

        autoRotateView = (PanelButton) v.findViewById(R.id.ios11_control_center_autoRotateView);
        autoRotateView.setIconResources(R.drawable.ios12x_cc_rotation_off, R.drawable.ios12x_cc_rotation_on);
        autoRotateView.setOnClickListener(view -> {
            SettingsHelper.toggleAutoRotate(context);
            handler.post(() -> updateAutoRotateState());
        });
        updateAutoRotateState();
        // Slider changes are written straight to the system setting, and both start from the
        // current system value.
        brightnessSeekBar.setProgressListener(v_ -> SettingsHelper.setBrightness(context, v_));
        brightnessSeekBar.setProgress(SettingsHelper.getBrightness(context));
        volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
        volumeSeekBar.setProgressListener(v_ -> SettingsHelper.setVolume(context, v_));
        //music view
        builder = new PressEffect();
        ph = new EffectBinder.EffectConfig();
        ph.scaleOnPress = false;
        EffectBinder.bind(builder, ph);
        musicView.setOnTouchListener(builder.getTouchListener());
        play_pause_ImageView = (ImageView) v.findViewById(R.id.ios11_control_center_musicView_play_pause_ImageView);
        nextImageView = (ImageView) v.findViewById(R.id.ios11_control_center_musicView_nextImageView);
        prevImageView = (ImageView) v.findViewById(R.id.ios11_control_center_musicView_prevImageView);
        titleTextView = (TextView) v.findViewById(R.id.ios11_control_center_musicView_titleTextView);
        artistTextView = (TextView) v.findViewById(R.id.ios11_control_center_musicView_artistTextView);

        builder = new PressEffect();
        builder.setOnClickListener(clickListener);
        nextImageView.setOnTouchListener(builder.getTouchListener());
        EffectBinder.bind(builder, new EffectBinder.EffectConfig());

        builder = new PressEffect();
        builder.setOnClickListener(clickListener);
        prevImageView.setOnTouchListener(builder.getTouchListener());
        EffectBinder.bind(builder, new EffectBinder.EffectConfig());

        builder = new PressEffect();
        builder.setOnClickListener(clickListener);
        play_pause_ImageView.setOnTouchListener(builder.getTouchListener());
        EffectBinder.bind(builder, new EffectBinder.EffectConfig());

        mirrorView = v.findViewById(R.id.ios11_control_center_mirrorView);
        builder = new PressEffect();
        builder.setOnClickListener(clickListener);
        ph = new EffectBinder.EffectConfig();
        ph.scaleOnPress = false;
        EffectBinder.bind(builder, ph);
        mirrorView.setOnTouchListener(builder.getTouchListener());

        adapter = new AppGridAdapter(context);
        // Each entry holds two drawables and a target string. On selection the string comes back
        // through getPackageName and is dispatched after host.resetLockScreen.
        List<ControlCenterApp> apps = new ArrayList<>();
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_flashlight_off, R.drawable.ios12x_cc_flashlight_on, "_____android.flash.light"));
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_timer, R.drawable.ios12x_cc_timer, "_____android.timer"));
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_calculator, R.drawable.ios12x_cc_calculator, "_____android.calculator"));
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_camera, R.drawable.ios12x_cc_camera, "_____android.camera"));
        adapter.setApps(apps);
        adapter.setAppSelectListener(app -> {
            host.resetLockScreen();
            host.alertWindow.dispatch(app.getPackageName());
        });
        apps_gridView.setAdapter(adapter);
        animatedViews.add(wirelessView);
        animatedViews.add(musicView);
        animatedViews.add(autoRotateView);
        animatedViews.add(dndView);
        animatedViews.add(brightnessSeekBar);
        animatedViews.add(volumeSeekBar);
        animatedViews.add(mirrorView);
        // layoutViews takes every size from v's width and height, so it gives usable values only
        // once v has been laid out.
        ViewClickHelper.attach(v, view -> layoutViews(view));
        // Consumes every touch that reaches the root. Lifting or cancelling a touch calls
        // host.resetLockScreen, and every other action is swallowed without effect.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        host.resetLockScreen();
                        return true;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * No setting is read here; the airplane tile is always drawn with its off colour and fixed
     * icon, as a round-rect whose radius is half its width.
     */
    private void updateAirplaneState() {
        airplaneView.setBackground(ShapeUtils.createRoundRect(airplaneView.getLayoutParams().width / 2, ShapeUtils.AIRPLANE_OFF_COLOR));
        airplane_imageView.setVisibility(View.VISIBLE);
        airplane_imageView.setImageResource(R.drawable.ios12x_cc_airplane);
    }

    private void updateCellularState() {
        // Like the airplane tile, the cellular tile always uses its off colour and a fixed icon,
        // and is drawn as a circle from half its width.
        cellularView.setBackground(ShapeUtils.createRoundRect(cellularView.getLayoutParams().width / 2, ShapeUtils.CELLULAR_OFF_COLOR));
        cellular_imageView.setImageResource(R.drawable.ios12x_cc_cellular);
        cellular_imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the on or off icon and colour from SettingsHelper.isWifiEnabled. The radius is half
     * the current layout width, so the tile is drawn as a circle only after layoutViews has set
     * that width.
     */
    private void updateWifiState() {
        boolean isOpen = SettingsHelper.isWifiEnabled(context);
        if (isOpen) {
            wifi_imageView.setImageResource(R.drawable.ios12x_cc_wifi_on);
            wifiView.setBackground(ShapeUtils.createRoundRect(wifiView.getLayoutParams().width / 2, ShapeUtils.WIFI_ON_COLOR));
        } else {
            wifiView.setBackground(ShapeUtils.createRoundRect(wifiView.getLayoutParams().width / 2, ShapeUtils.WIFI_OFF_COLOR));
            wifi_imageView.setImageResource(R.drawable.ios12x_cc_wifi_off);
        }
        wifi_imageView.setVisibility(View.VISIBLE);
    }

    private void updateBluetoothState() {
        // Same pattern as Wi-Fi: the icon and colour come from SettingsHelper.isBluetoothEnabled,
        // and the circle's radius is half the layout width.
        if (SettingsHelper.isBluetoothEnabled()) {
            bluetooth_imageView.setImageResource(R.drawable.ios12x_cc_bluetooth_on);
            bluetoothView.setBackground(ShapeUtils.createRoundRect(bluetoothView.getLayoutParams().width / 2, ShapeUtils.BLUETOOTH_ON_COLOR));
        } else {
            bluetooth_imageView.setImageResource(R.drawable.ios12x_cc_bluetooth_off);
            bluetoothView.setBackground(ShapeUtils.createRoundRect(bluetoothView.getLayoutParams().width / 2, ShapeUtils.BLUETOOTH_OFF_COLOR));
        }
        bluetooth_imageView.setVisibility(View.VISIBLE);
    }

    private void updateAutoRotateState() {
        autoRotateView.setChecked(SettingsHelper.isAutoRotateEnabled(context));
    }

    private void updateDndState() {
        dndView.setChecked(SettingsHelper.isDndEnabled(context));
    }

    @Override
    public void onResume() {
        // Starts change reports and refreshes both sliders. The null checks cover a call made
        // before the sliders have been looked up.
        monitor.register(stateListener);
        monitor.start();
        if (brightnessSeekBar != null)
            brightnessSeekBar.setProgress(SettingsHelper.getBrightness(context));
        if (volumeSeekBar != null)
            volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
    }

    @Override
    public void onEvent(MusicCommand command) {
        // Type 6 carries a two-string array used as title and artist, type 7 an int playback
        // state, and type 10 a Boolean; any other type is ignored. Every view change is posted to
        // the handler.
        switch (command.getType()) {
            case 6:
                handler.post(() -> {
                    String[] states = (String[]) command.getData();
                    if (null != states && 2 == states.length && artistTextView != null && titleTextView != null) {
                        // The text is shown only if at least one string is non-empty and the last
                        // state is paused or playing. For example {"Song", ""} while playing shows
                        // "Song" with an empty artist, while {"", ""} or an earlier state of -1
                        // shows the default strings.
                        if (!(
                                (TextUtils.equals("", states[0]) && TextUtils.equals("", states[1]))
                        ) && (musicState == PlaybackState.STATE_PAUSED || musicState == PlaybackState.STATE_PLAYING)) {
                            titleTextView.setText(states[0]);
                            artistTextView.setText(states[1]);
                        } else {
                            artistTextView.setText(R.string.music_default_artist);
                            titleTextView.setText(R.string.music_default_title);
                        }
                    }
                });
                break;
            case 10:
                handler.post(() -> {
                    // A true value resets both texts to the defaults; false leaves them as they
                    // are.
                    if ((Boolean) command.getData()) {
                        if (artistTextView != null && titleTextView != null) {
                            artistTextView.setText(R.string.music_default_artist);
                            titleTextView.setText(R.string.music_default_title);
                        }
                    }
                });
                break;
            case 7:
                handler.post(() -> {
                    if (play_pause_ImageView == null) {
                        return;
                    }
                    int state = (int) command.getData();
                    // Only the paused and playing states change the icon, but every state is
                    // stored in musicState, so a later type 6 event can fall back to the defaults.
                    switch (state) {
                        case PlaybackState.STATE_PAUSED:
                            play_pause_ImageView.setImageResource(R.drawable.ios12x_cc_music_play);
                            break;
                        case PlaybackState.STATE_PLAYING:
                            play_pause_ImageView.setImageResource(R.drawable.ios12x_cc_music_pause);
                            break;
                        default:
                            break;
                    }
                    musicState = state;
                });
                break;
            default:
                break;

        }
    }

    @Override
    public void onPause() {
        // Paired with onResume so the listener is added only while the panel is started.
        monitor.unregister(stateListener);
        monitor.stop();
    }

    @Override
    public void show() {
        super.show();
        // Runs only when the root is hidden, so a repeated show call does not restart the
        // animation. The work is posted to the handler and also refreshes the volume and every
        // tile from current settings.
        if (rootView.getVisibility() != View.VISIBLE) {
            handler.post(() -> {
                volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
                rootView.setVisibility(View.VISIBLE);
                for (int i = 0; i < animatedViews.size(); i++) {
                    animateIn(animatedViews.get(i));
                }
                adapter.onPanelShown();
                updateWifiState();
                updateAirplaneState();
                updateAutoRotateState();
                updateBluetoothState();
                updateCellularState();
                updateDndState();
            });
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Only acts while the root is visible. The tiles are made invisible so that the next
        // animateIn starts from a hidden view.
        if (rootView.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < animatedViews.size(); i++) {
                animatedViews.get(i).setVisibility(View.INVISIBLE);
            }
            adapter.onPanelHidden();
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Leaves the volume slider alone while the user is dragging it, so an update does not pull
        // the thumb away mid-drag.
        handler.post(() -> {
            if (volumeSeekBar == null) return;
            if (!volumeSeekBar.isTracking) {
                volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
            }
        });
    }
}
