/*
 * Builds and drives a lock-screen control-center overlay: wireless toggles, music transport
 * controls, auto-rotate and do-not-disturb buttons, brightness and volume sliders, a mirror tile
 * and a four-entry app grid. The constructor finds the views and attaches listeners through
 * bindViews. layoutPanel later sizes every tile from the container's measured size, first from a
 * delayed post in onResume and again when ViewClickHelper reports a click on the container. Taps
 * change a setting through SettingsHelper, post a MusicCommand on the EventBus, or pass a key
 * string to the host's alertWindow, and onEvent and the WirelessStateMonitor listener push state
 * back into the views. Deferred view work goes through one shared static Handler, and show and
 * hide toggle the root view and animate the tiles.
 */
package com.valribex.phonex.controlcenter3;

import android.content.Context;
import android.content.Intent;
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
import com.lockscreen.uielements.ios12.PanelSeekBar;
import com.lockscreen.uielements.ios12.ShapeUtils;
import com.lockscreen.uielements.ios12.effect.EffectBinder;
import com.lockscreen.uielements.ios12.effect.PressEffect;
import com.valribex.phonex.adapter.AppGridAdapter;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.helper.ViewClickHelper;
import com.valribex.phonex.helper.WirelessStateMonitor;
import com.valribex.phonex.model.ControlCenterApp;
import com.valribex.phonex.panel.BasePanel;
import com.valribex.phonex.util.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Panel tied to a LockScreen host, whose alertWindow receives the key strings from taps and whose
 * resetLockScreen runs when a touch ends on the bare root view.
 */
class ControlCenterPanel extends BasePanel {
    /**
     * Static, so every instance posts through the same Handler; settings writes, state refreshes
     * and the delayed pre-Lollipop icon check all run as posted tasks after the current event
     * returns.
     */
    private final static Handler uiHandler = new Handler();

    /**
     * Registered and started in onResume, unregistered and stopped in onPause; its callbacks reach
     * monitorListener, which reposts updateWifi or updateBluetooth.
     */
    private WirelessStateMonitor monitor;
    private View wirelessView,musicView;
    private ImageView playPauseImage,nextImage,prevImage;
    private TextView artistText, titleText;
    private PanelButton autoRotateButton,dndButton;
    private GridView appsGrid;
    private AppGridAdapter appAdapter;
    private PanelSeekBar brightnessSeekBar,volumeSeekBar;
    private View mirrorView,airplaneButton,cellularButton,wifiButton,bluetoothButton;
    private ImageView airplaneImage,cellularImage,wifiImage,bluetoothImage;

    /**
     * Left offset of the centered tile grid inside the container's measured width, computed by
     * layoutPanel and exposed by getStartX; 0 until the first layout.
     */
    private int startX =0;
    private boolean visible =false;
    /**
     * Set only at the end of layoutPanel; onResume's delayed post checks it so the first layout is
     * not repeated on every resume.
     */
    private boolean  initialized;

    private LockScreen host;
    /**
     * Tiles that show animates one by one and hide makes invisible; filled at the end of
     * bindViews.
     */
    private List<View> panelViews = new ArrayList<>();

    /**
     * bindViews runs here, so rootView must already contain the control-center container and every
     * id it looks up.
     */
    public ControlCenterPanel(View rootView, LockScreen host) {
        super(rootView);
        this.host = host;
        bindViews();
    }

    /**
     * Grows the view from 30% to full size about its own center over 200 ms. Fill is off, so the
     * view ends at its normal scale with no leftover transform. clearAnimation first cancels any
     * animation still running, so a repeated show restarts cleanly.
     */
    private static void showWithAnimation(View v){
        v.setVisibility(View.VISIBLE);
        ScaleAnimation anim = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(false);
        anim.setFillEnabled(false);
        anim.setDuration(200);
        v.clearAnimation();
        v.startAnimation(anim);
    }

    /**
     * Passes the selected entry's package-name string to host.alertWindow.dispatch; for the four
     * built-in entries this is the key string given in bindViews.
     */
    private  AppGridAdapter.AppSelectListener appClickListener = new AppGridAdapter.AppSelectListener() {
        @Override
        public void onAppSelect(ControlCenterApp app) {
            host.alertWindow.dispatch(app.getPackageName());
        }
    };

    /**
     * Shared by every PressEffect that has a click listener and chooses the action by view id. On
     * API 21 and up music commands go out as EventBus events; below that, as broadcasts with the
     * stock music-service command action.
     */
    private View.OnClickListener clickListener = v -> {
        switch (v.getId()){
            case R.id.ios12x_control_center_musicView_play_pause_ImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 1: play/pause
                    EventBus.getDefault().post(new MusicCommand(1));
                } else {
                    Intent mIntent = new Intent("com.android.music.musicservicecommand");
                    // Whether music is active is read before sending, so the broadcast toggles:
                    // active becomes "pause", anything else, including a null AudioManager,
                    // becomes "play".
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    boolean bPlay = am != null && am.isMusicActive();
                    mIntent.putExtra("command",bPlay ? "pause" : "play");
                    context.sendBroadcast(mIntent);
                    // The icon is re-read 200 ms later instead of being flipped right away, so it
                    // shows the state the player reached rather than the state requested.
                    uiHandler.postDelayed(() -> {
                        playPauseImage.setImageResource(am != null && am.isMusicActive()
                                ? R.drawable.ios12x_cc_music_pause
                                : R.drawable.ios12x_cc_music_play);
                    }, 200);
                }
                break;
            case R.id.ios12x_control_center_musicView_nextImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 2: next track
                    EventBus.getDefault().post(new MusicCommand(2));
                } else {
                    Intent mIntent = new Intent("com.android.music.musicservicecommand");
                    mIntent.putExtra("command", "next");
                    context.sendBroadcast(mIntent);
                }
                break;
            case R.id.ios12x_control_center_musicView_prevImageView:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 3: previous track
                    EventBus.getDefault().post(new MusicCommand(3));
                } else {
                    Intent mIntent = new Intent("com.android.music.musicservicecommand");
                    mIntent.putExtra("command", "previous");
                    context.sendBroadcast(mIntent);
                }
                break;
            case R.id.ios12x_control_center_mirrorView:
                // Mirror, airplane and cellular taps change nothing here; they only hand a fixed
                // key string to the host's alertWindow.
                host.alertWindow.dispatch("_____android.settings");
                break;
            case R.id.ios12x_control_center_wireless_airplaneButton:
                host.alertWindow.dispatch("_____android.airplane");
                break;
            case R.id.ios12x_control_center_wireless_bluetoothButton:
                // Bluetooth and wifi toggle directly; their icons are refreshed when the monitor
                // listener reports the change, not in this handler.
                SettingsHelper.toggleBluetooth();
                break;
            case R.id.ios12x_control_center_wireless_cellularButton:
                host.alertWindow.dispatch("_____android.cellular");
                break;
            case R.id.ios12x_control_center_wireless_wifiButton:
                SettingsHelper.toggleWifi(context);
                break;
        }
    };

    /**
     * Looks up views under the container, attaches touch and click handling, fills the app grid
     * and seeds the toggle states. Sizes are not set here; layoutPanel does that once the
     * container has a measured size.
     */
    private void bindViews(){
        monitor = new WirelessStateMonitor(context);

        View view = rootView.findViewById(R.id.ios12x_control_center_container);
        wirelessView = view.findViewById(R.id.ios12x_control_center_wirelessView);
        musicView = view.findViewById(R.id.ios12x_control_center_musicView);
        dndButton = view.findViewById(R.id.ios12x_control_center_dndView);
        // Toggles do-not-disturb, then re-reads the real state in a later post instead of flipping
        // the button locally, so the checked state matches what the system reports.
        dndButton.setOnClickListener(v->{
            SettingsHelper.toggleDnd(context);
            uiHandler.post(this::updateDnd);
        });

        // Seeds the do-not-disturb button before the first show.
        updateDnd();

        brightnessSeekBar = view.findViewById(R.id.ios12x_control_center_brightnessSeekBar);
        volumeSeekBar = view.findViewById(R.id.ios12x_control_center_volumeSeekBar);
        appsGrid = view.findViewById(R.id.ios12x_control_center_apps_gridView);
        airplaneButton = view.findViewById(R.id.ios12x_control_center_wireless_airplaneButton);
        airplaneImage = view.findViewById(R.id.ios12x_control_center_wireless_airplaneImageView);
        cellularButton =  view.findViewById(R.id.ios12x_control_center_wireless_cellularButton);
        cellularImage = view.findViewById(R.id.ios12x_control_center_wireless_cellularImageView);
        wifiButton =   view.findViewById(R.id.ios12x_control_center_wireless_wifiButton);
        wifiImage = view.findViewById(R.id.ios12x_control_center_wireless_wifiImageView);
        bluetoothButton =   view.findViewById(R.id.ios12x_control_center_wireless_bluetoothButton);
        bluetoothImage =  view.findViewById(R.id.ios12x_control_center_wireless_bluetoothImageView);

        // The wireless tile gets a press effect with scaling turned off and no click listener; its
        // four inner buttons receive their own effects and clicks in layoutPanel.
        PressEffect wifiTouchEffect =  new PressEffect();

        EffectBinder.EffectConfig wifiConfig = new EffectBinder.EffectConfig();
        wifiConfig.scaleOnPress = false;
        EffectBinder.bind(wifiTouchEffect,wifiConfig);
        wirelessView.setOnTouchListener(wifiTouchEffect.getTouchListener());

        autoRotateButton = view.findViewById(R.id.ios12x_control_center_autoRotateView);
        // The off icon is passed first and the on icon second.
        autoRotateButton.setIconResources(R.drawable.ios12x_cc_rotation_off,
                R.drawable.ios12x_cc_rotation_on);
        autoRotateButton.setOnClickListener(v->{
            SettingsHelper.toggleAutoRotate(context);
            uiHandler.post(()-> updateAutoRotate());
        });

        updateAutoRotate();

        // Brightness writes are posted rather than applied inside the seek callback. Brightness
        // gets no starting progress here; onResume sets it from the current setting.
        brightnessSeekBar.setProgressListener(v->uiHandler.post(()-> SettingsHelper.setBrightness(context,v) ));
        volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
        // Volume progress is seeded here and refreshed again in onResume, show and onUpdate.
        volumeSeekBar.setProgressListener(v->uiHandler.post(()-> SettingsHelper.setVolume(context,v) ));


        // Same no-scale press effect as the wireless tile, for the music tile's background.
        PressEffect musicTouchEffect =  new PressEffect();
        EffectBinder.EffectConfig musicConfig = new EffectBinder.EffectConfig();
        musicConfig.scaleOnPress = false;
        EffectBinder.bind(musicTouchEffect,musicConfig);
        musicView.setOnTouchListener(musicTouchEffect.getTouchListener());

        playPauseImage = view.findViewById(R.id.ios12x_control_center_musicView_play_pause_ImageView);
        nextImage = view.findViewById(R.id.ios12x_control_center_musicView_nextImageView);
        prevImage = view.findViewById(R.id.ios12x_control_center_musicView_prevImageView);
        titleText = view.findViewById(R.id.ios12x_control_center_musicView_titleTextView);
        artistText = view.findViewById(R.id.ios12x_control_center_musicView_artistTextView);

        // Each transport button gets its own PressEffect whose touch listener is installed on the
        // view; the click then arrives through the effect's setOnClickListener into clickListener.
        PressEffect nextTouchEffect =  new PressEffect();
        nextTouchEffect.setOnClickListener(clickListener);
        nextImage.setOnTouchListener(nextTouchEffect.getTouchListener());
        EffectBinder.bind(nextTouchEffect,new EffectBinder.EffectConfig());

        PressEffect prevTouchEffect =  new PressEffect();
        prevTouchEffect.setOnClickListener(clickListener);
        prevImage.setOnTouchListener(prevTouchEffect.getTouchListener());
        EffectBinder.bind(prevTouchEffect,new EffectBinder.EffectConfig());

        PressEffect playTouchEffect =  new PressEffect();
        playTouchEffect.setOnClickListener(clickListener);
        playPauseImage.setOnTouchListener(playTouchEffect.getTouchListener());
        EffectBinder.bind(playTouchEffect,new EffectBinder.EffectConfig());

        // The mirror tile's click goes to clickListener, whose mirrorView case dispatches its key
        // string; scaling is off as for the other large tiles.
        mirrorView = view.findViewById(R.id.ios12x_control_center_mirrorView);
        PressEffect screenTouch =  new PressEffect();
        screenTouch.setOnClickListener(clickListener);

        EffectBinder.EffectConfig screenConfig = new EffectBinder.EffectConfig();
        screenConfig.scaleOnPress = false;
        EffectBinder.bind(screenTouch,screenConfig);
        mirrorView.setOnTouchListener(screenTouch.getTouchListener());

        appAdapter = new AppGridAdapter(context);
        // List order is grid order. Only the flashlight entry has distinct off and on drawables;
        // the others pass the same drawable twice.
        List<ControlCenterApp> apps = new ArrayList<>();
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_flashlight_off,
                R.drawable.ios12x_cc_flashlight_on, "_____android.flash.light"));
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_timer,
                R.drawable.ios12x_cc_timer, "_____android.timer"));
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_calculator,
                R.drawable.ios12x_cc_calculator, "_____android.calculator"));
        apps.add(new ControlCenterApp(R.drawable.ios12x_cc_camera,
                R.drawable.ios12x_cc_camera, "_____android.camera"));

        appAdapter.setApps(apps);
        appAdapter.setAppSelectListener(appClickListener);
        appsGrid.setAdapter(appAdapter);

        // Seven tiles animate on show and hide on hide. The app grid is not listed; its adapter is
        // told through onPanelShown and onPanelHidden instead.
        panelViews.add(wirelessView);
        panelViews.add(musicView);
        panelViews.add(autoRotateButton);
        panelViews.add(dndButton);
        panelViews.add(brightnessSeekBar);
        panelViews.add(volumeSeekBar);
        panelViews.add(mirrorView);

        // Each click that ViewClickHelper reports on the container reruns the full layout.
        ViewClickHelper.attach(view, new ViewClickHelper.OnViewClickCallback() {
            @Override
            public void onClick(View v) {
                layoutPanel();
            }
        });
        // Only ACTION_UP or ACTION_CANCEL that reach the root view itself, not a child that
        // handled the touch, reset the host lock screen and hide the panel. Returning true for
        // every action, ACTION_DOWN included, keeps the gesture routed here so its final event
        // arrives.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        host.resetLockScreen();
                        ControlCenterPanel.this.hide();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }

    /**
     * The corner value is half the width layoutPanel sets on the button, so these update methods
     * draw circles even before the next layout pass applies that width.
     */
    private void updateAirplane(){
        airplaneButton.setBackground(ShapeUtils.createRoundRect(airplaneButton.getLayoutParams().width/2, ShapeUtils.AIRPLANE_OFF_COLOR));
        airplaneImage.setVisibility(View.VISIBLE);
        airplaneImage.setImageResource(R.drawable.ios12x_cc_airplane);
    }

    private void updateCellular(){
        cellularButton.setBackground(ShapeUtils.createRoundRect(cellularButton.getLayoutParams().width/2,ShapeUtils.CELLULAR_OFF_COLOR));
        cellularImage.setImageResource(R.drawable.ios12x_cc_cellular);
        cellularImage.setVisibility(View.VISIBLE);
    }

    private void updateWifi(){
        // Picks the on or off icon and background color from SettingsHelper.isWifiEnabled; runs on
        // show, after layout and when the monitor reports a wifi change.
        boolean wifi = SettingsHelper.isWifiEnabled(context);
        if (wifi){
            wifiImage.setImageResource(R.drawable.ios12x_cc_wifi_on);
            wifiButton.setBackground(ShapeUtils.createRoundRect(wifiButton.getLayoutParams().width/2,ShapeUtils.WIFI_ON_COLOR));
        } else {
            wifiButton.setBackground(ShapeUtils.createRoundRect(wifiButton.getLayoutParams().width/2,ShapeUtils.WIFI_OFF_COLOR));
            wifiImage.setImageResource(R.drawable.ios12x_cc_wifi_off);
        }
        wifiImage.setVisibility(View.VISIBLE);
    }

    private void updateBluetooth(){
        // Same pattern as updateWifi, driven by SettingsHelper.isBluetoothEnabled and the
        // monitor's bluetooth callback.
        boolean bluetooth = SettingsHelper.isBluetoothEnabled();

        if (bluetooth){
            bluetoothImage.setImageResource(R.drawable.ios12x_cc_bluetooth_on);
            bluetoothButton.setBackground(ShapeUtils.createRoundRect(bluetoothButton.getLayoutParams().width/2,ShapeUtils.BLUETOOTH_ON_COLOR));
        } else {
            bluetoothImage.setImageResource(R.drawable.ios12x_cc_bluetooth_off);
            bluetoothButton.setBackground(ShapeUtils.createRoundRect(bluetoothButton.getLayoutParams().width/2,ShapeUtils.BLUETOOTH_OFF_COLOR));
        }
        bluetoothImage.setVisibility(View.VISIBLE);
    }

    private void updateAutoRotate(){
        // Sets the checked state from the current setting; runs after a toggle and on every show.
        boolean autoRotate = SettingsHelper.isAutoRotateEnabled(context);
        autoRotateButton.setChecked(autoRotate);
    }

    private void updateDnd(){
        dndButton.setChecked(SettingsHelper.isDndEnabled(context));
    }

    /**
     * Sizes a grid of square cells, four wide and five tall, from the container's current width
     * and height, so it needs a measured container. The cell edge realEdge is the largest that
     * fits both directions after padding and gaps, capped at 66 dp. Tiles then span whole cells
     * plus the gaps between them.
     */
    private void layoutPanel(){
        View view = rootView.findViewById(R.id.ios12x_control_center_container);

        int controlPadding = dpToPx(5);
        int singleEdge = dpToPx(66);
        int singleMargin = dpToPx(15);
        int screenWidth = view.getWidth();
        int screenHeight = view.getHeight();
        // Four columns need three gaps and padding on both sides; five rows need four gaps. The
        // remainder is split evenly per cell.
        int minWidthSpace =((screenWidth -controlPadding *2) - singleMargin*3)/4;
        int minHeightSpace =((screenHeight -controlPadding *2) - singleMargin*4)/5;
        int realEdge = Math.min(minWidthSpace,minHeightSpace);
        // Example, if dpToPx gives 10, 132 and 30 px on a 1080x1800 container: width space
        // ((1080-20)-90)/4 = 242, height space ((1800-20)-120)/5 = 332, min 242, then capped to
        // 132.
        realEdge = Math.min(singleEdge,realEdge);
        int realWidth = realEdge*4 + singleMargin*3 + controlPadding*2;
        int realHeight = realEdge*5 + singleMargin*4 + controlPadding*2;
        // With that example, realWidth = 528+90+20 = 638, realHeight = 660+120+20 = 800 and startX
        // = (1080-638)/2 = 221.
        startX = (screenWidth - realWidth)/2;

        RelativeLayout.LayoutParams lp_wifi = (RelativeLayout.LayoutParams)wirelessView.getLayoutParams();
        // Wireless and music tiles span 2x2 cells, two edges plus one gap: 2*132+30 = 294 in the
        // example.
        lp_wifi.width = realEdge*2 + singleMargin;
        lp_wifi.height = realEdge*2 + singleMargin;
        // The left margin is controlPadding for the wireless, rotate and mirror tiles and
        // singleMargin for the others, matching the padding and gap terms in realWidth.
        lp_wifi.setMargins(controlPadding,controlPadding,0,0);
        wirelessView.setLayoutParams(lp_wifi);

        RelativeLayout.LayoutParams lp_music = (RelativeLayout.LayoutParams)musicView.getLayoutParams();
        lp_music.width = realEdge*2 + singleMargin;
        lp_music.height = realEdge*2 + singleMargin;
        lp_music.setMargins(singleMargin,controlPadding,0,0);
        musicView.setLayoutParams(lp_music);

        RelativeLayout.LayoutParams lp_rotate = (RelativeLayout.LayoutParams)autoRotateButton.getLayoutParams();
        // Rotate and do-not-disturb are one cell; the two seek bars are one cell wide and two
        // tall; the mirror tile is two wide and one tall.
        lp_rotate.width = realEdge;
        lp_rotate.height = realEdge;
        lp_rotate.setMargins(controlPadding,singleMargin,0,0);
        autoRotateButton.setLayoutParams(lp_rotate);

        RelativeLayout.LayoutParams lp_dnd = (RelativeLayout.LayoutParams)dndButton.getLayoutParams();
        lp_dnd.width = realEdge;
        lp_dnd.height = realEdge;
        lp_dnd.setMargins(singleMargin,singleMargin,0,0);
        dndButton.setLayoutParams(lp_dnd);

        RelativeLayout.LayoutParams lp_bright = (RelativeLayout.LayoutParams)brightnessSeekBar.getLayoutParams();
        lp_bright.width = realEdge;
        lp_bright.height = realEdge *2 + singleMargin;
        lp_bright.setMargins(singleMargin,singleMargin,0,0);
        brightnessSeekBar.setLayoutParams(lp_bright);

        RelativeLayout.LayoutParams lp_vol = (RelativeLayout.LayoutParams)volumeSeekBar.getLayoutParams();
        lp_vol.width = realEdge;
        lp_vol.height = realEdge *2 + singleMargin;
        lp_vol.setMargins(singleMargin,singleMargin,0,0);
        volumeSeekBar.setLayoutParams(lp_vol);

        RelativeLayout.LayoutParams lp_mirror = (RelativeLayout.LayoutParams)mirrorView.getLayoutParams();
        lp_mirror.width = realEdge *2 + singleMargin;
        lp_mirror.height = realEdge;
        lp_mirror.setMargins(controlPadding,singleMargin,0,0);
        mirrorView.setLayoutParams(lp_mirror);

        RelativeLayout.LayoutParams lp_grid = (RelativeLayout.LayoutParams)appsGrid.getLayoutParams();
        // Only the height is set: two cells, one gap and the bottom padding. The width comes from
        // the existing layout params.
        lp_grid.height = realEdge *2 + singleMargin + controlPadding;
        lp_grid.setMargins(controlPadding,singleMargin,controlPadding,0);
        appsGrid.setLayoutParams(lp_grid);

        // Corner radius is a quarter of the cell edge, 33 px in the example, and is reused for
        // backgrounds and grid items so all tiles round alike.
        brightnessSeekBar.setRadius(realEdge /4);
        volumeSeekBar.setRadius(realEdge /4);
        autoRotateButton.setRadius(realEdge /4);
        dndButton.setRadius(realEdge /4);

        int normalColor = context.getApplicationContext().getResources().getColor(R.color.ios12_panel_default_normal);
        // A new drawable is made for each view, since a Drawable instance keeps its own bounds and
        // callback for the single view it is attached to.
        GradientDrawable bg_n_shape = ShapeUtils.createRoundRect(realEdge /4,normalColor);
        mirrorView.setBackground(bg_n_shape);

        bg_n_shape = ShapeUtils.createRoundRect(realEdge /4,normalColor);
        wirelessView.setBackground(bg_n_shape);

        bg_n_shape = ShapeUtils.createRoundRect(realEdge /4,normalColor);
        musicView.setBackground(bg_n_shape);

        ImageView[] mb = new ImageView[]{prevImage, playPauseImage, nextImage};
        int mGapWidth = dpToPx(15);
        // Example: (294-60)/4 = 58 px wide and 147 px tall per button. The middle button gets 29
        // px on each side, so the three buttons and their margins take 4*mWidth. The 0.8 scale
        // shrinks drawing without changing layout size.
        int mWidth = (lp_music.width-2*mGapWidth)/4;

        for (int i=0; i<mb.length; i++){
            ImageView button = mb[i];
            button.setScaleX(0.8f);
            button.setScaleY(0.8f);
            RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams)button.getLayoutParams();
            mlp.width = mWidth;
            mlp.height = lp_music.width/2;
            if (i == 1){
                mlp.setMargins(mWidth/2,0,mWidth/2,0);
            }
            button.setLayoutParams(mlp);
            PressEffect res = new PressEffect();
            res.setOnClickListener(clickListener);
            button.setOnTouchListener(res.getTouchListener());
            EffectBinder.bind(res,new EffectBinder.EffectConfig());
        }

        RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        mp.width = lp_music.width - 2* mGapWidth;
        // Title and artist each take a quarter of the tile height less one gap, (147-30)/2 = 58 px
        // in the example; only the title gets a top gap.
        mp.height = (lp_music.height/2 -mGapWidth)/2;
        mp.setMargins(mGapWidth, mGapWidth, mGapWidth, 0);
        titleText.setLayoutParams(mp);

        mp = (RelativeLayout.LayoutParams) artistText.getLayoutParams();
        mp.width = lp_music.width - 2* mGapWidth;
        mp.height = (lp_music.height/2 -mGapWidth)/2;
        mp.setMargins(mGapWidth, 0, mGapWidth, 0);
        artistText.setLayoutParams(mp);

        int wGapWidth = dpToPx(15);
        // The wireless tile holds a 2x2 GridLayout of round buttons: (294-90)/2 = 102 px each in
        // the example. Two per row with their left gaps use 264 of 294 px, and each icon is sized
        // to its button.
        int wWidth = (lp_wifi.width - 3*wGapWidth)/2;

        View[] wb = new View[]{airplaneButton, cellularButton, wifiButton, bluetoothButton};
        ImageView[] wbi = new ImageView[]{airplaneImage, cellularImage, wifiImage, bluetoothImage};

        for (int i=0; i<wb.length; i++){
            View button = wb[i];
            GridLayout.LayoutParams m1 = (GridLayout.LayoutParams)button.getLayoutParams();
            m1.width = wWidth;
            m1.height = wWidth;
            m1.setMargins(wGapWidth,wGapWidth,0,0);
            button.setLayoutParams(m1);

            ImageView i1 = wbi[i];
            RelativeLayout.LayoutParams l1 = (RelativeLayout.LayoutParams)i1.getLayoutParams();
            l1.width = wWidth;
            l1.height = wWidth;
            i1.setLayoutParams(l1);

            PressEffect res = new PressEffect();
            res.setOnClickListener(clickListener);
            button.setOnTouchListener(res.getTouchListener());
            EffectBinder.bind(res,new EffectBinder.EffectConfig());
        }

        // These run after the button widths are set because they take the corner radius from
        // getLayoutParams().width.
        updateBluetooth();
        updateWifi();
        updateAirplane();
        updateWifi();
        updateCellular();

        // Grid spacing equals the tile gap, and items get the cell edge and quarter-edge radius so
        // the app row lines up with the tiles above.
        appsGrid.setHorizontalSpacing(singleMargin);
        appsGrid.setVerticalSpacing(singleMargin);
        appAdapter.setItemSize(realEdge, realEdge, realEdge/4);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // The container shrinks to the grid's exact size, aligned to the parent's top and centered
        // horizontally. The top margin is kept and the other margins are zeroed.
        lp.width = realWidth;
        lp.height = realHeight;
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, lp.topMargin, 0, 0);
        view.setLayoutParams(lp);
        initialized = true;
    }

    @Override
    public void onResume() {
        monitor.register(monitorListener);
        monitor.start();
        if (brightnessSeekBar!=null) brightnessSeekBar.setProgress(SettingsHelper.getBrightness(context));
        if (volumeSeekBar!=null) volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
        uiHandler.postDelayed(()-> {
            if (!initialized){
                layoutPanel();
            }
        },50);
    }

    /**
     * Each callback calls the adapter's own handler first, then posts the matching update so the
     * view changes run as handler tasks.
     */
    private WirelessStateMonitor.Listener monitorListener = new WirelessStateMonitor.SettingsListenerAdapter(){

        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            uiHandler.post(()-> updateBluetooth());
        }

        @Override
        public void onWifiStateChanged(int result) {
            super.onWifiStateChanged(result);
            uiHandler.post(()-> updateWifi());
        }
    };

    /**
     * -1 until the first type-7 event; afterwards holds the last reported playback state, which
     * the title/artist case checks.
     */
    private int musicState = -1;

    @Override
    public void onEvent(MusicCommand event) {
        // 7: playback state, 6: track title and artist, 10: reset track info
        switch (event.getType()){
            // Paused shows the play icon and playing shows the pause icon. Any other state leaves
            // the icon as it is but is still stored, which makes later track-info events show the
            // default text.
            case 7 :
                uiHandler.post(()->{
                    if (playPauseImage == null) return;
                    int state = (int) event.getData();
                    switch (state){
                        case PlaybackState.STATE_PAUSED:
                            playPauseImage.setImageResource(R.drawable.ios12x_cc_music_play);
                            break;
                        case PlaybackState.STATE_PLAYING:
                            playPauseImage.setImageResource(R.drawable.ios12x_cc_music_pause);
                            break;
                    }
                    musicState = state;
                });
                break;
            case 6:
                uiHandler.post(()->{
                    // Ignored unless the data is a two-element array of title then artist and both
                    // text views exist.
                    String[] music_info = (String[])event.getData();

                    if(null != music_info && 2 == music_info.length
                            && null != artistText && null != titleText){

                        // The defaults are shown when both strings are empty, or when the stored
                        // state is neither paused nor playing, the initial -1 included, even if
                        // real text arrives.
                        if((TextUtils.equals("", music_info[0]) && TextUtils.equals("", music_info[1])) || (musicState != PlaybackState.STATE_PAUSED && musicState != PlaybackState.STATE_PLAYING)){
                            artistText.setText(R.string.music_default_artist);
                            titleText.setText(R.string.music_default_title);
                            return;
                        }

                        titleText.setText(music_info[0]);
                        artistText.setText(music_info[1]);
                    }
                });
                break;
            case 10:
                uiHandler.post(()->{
                    // Resets to the default title and artist only when the event carries true;
                    // false does nothing.
                    if ((boolean)event.getData()) {
                        if (null != artistText && null != titleText) {
                            artistText.setText(R.string.music_default_artist);
                            titleText.setText(R.string.music_default_title);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so state changes while paused are not delivered; show re-reads each
        // state on the next display.
        monitor.unregister(monitorListener);
        monitor.stop();
    }

    /**
     * Returns 0 until layoutPanel has run.
     */
    public int getStartX() {
        return startX;
    }

    @Override
    public void show() {
        super.show();
        if (rootView.getVisibility() != View.VISIBLE){
            uiHandler.post(()-> {
                volumeSeekBar.setProgress(SettingsHelper.getVolume(context));


                for (int i=0; i<panelViews.size(); i++){
                    showWithAnimation(panelViews.get(i));
                }
                rootView.setVisibility(View.VISIBLE);

                appAdapter.onPanelShown();
                updateWifi();
                updateAirplane();
                updateAutoRotate();
                updateBluetooth();
                updateCellular();
                updateDnd();

            });

            visible = true;
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (rootView.getVisibility() == View.VISIBLE){

            for (int i=0; i<panelViews.size(); i++){
                panelViews.get(i).setVisibility(View.INVISIBLE);
            }

            appAdapter.onPanelHidden();
            rootView.setVisibility(View.INVISIBLE);
            visible = false;
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        uiHandler.post(()-> {
            if (volumeSeekBar!=null) if (!volumeSeekBar.isTracking) volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
        });
    }
}
