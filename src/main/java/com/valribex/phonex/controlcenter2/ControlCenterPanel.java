/*
 * Builds and runs a lock-screen control panel. setupViews finds the tiles and wires the toggles,
 * sliders, music controls and app grid. layoutPanel later sizes everything on a grid four items
 * wide and five high, using the container's measured size. Taps either toggle settings through
 * SettingsHelper, pass key strings to the host's alertWindow, or send music commands over the
 * default EventBus (or as broadcasts on older platforms). MusicCommand events come back through
 * onEvent to update the play icon and the track text. Most UI work is posted to one shared static
 * handler, so it runs after the current event finishes.
 */
package com.valribex.phonex.controlcenter2;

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
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first loads this class. Every post and postDelayed in this class runs there.
     */
    private static Handler handler = new Handler();
	private View wirelessView;
    private View musicView;
	private PanelSeekBar brightnessSeekBar;
	private PanelSeekBar volumeSeekBar;
	private View mirrorView;
	private GridView appsGridView;
	private AppGridAdapter appAdapter;
	private View airplaneButton;
	private ImageView airplaneImageView;
	private View cellularButton;
	private ImageView cellularImageView;
	private View wifiButton;
	private ImageView wifiImageView;
	private View bluetoothButton;
	private ImageView bluetoothImageView;
	private PanelButton autoRotateButton;
	private PanelButton dndButton;
	private ImageView nextImageView;
	private ImageView prevImageView;
	private ImageView playPauseImageView;
	private TextView titleTextView;
	private TextView artistTextView;
	/**
	 * Left edge of the panel inside its container, set by layoutPanel. It stays 0 until
	 * layoutPanel has run.
	 */
	private int horizontalOffset = 0;
	/**
	 * Written by show and hide only; nothing in this class reads it.
	 */
	private boolean panelShown = false;
    private WirelessStateMonitor settingsObserver;
    private LockScreen host;
    private List<View> panelViews = new ArrayList<View>();
    /**
     * Set at the end of layoutPanel. Once it is true, the delayed check in onResume no longer
     * triggers a layout.
     */
    private boolean layoutReady;

    /**
     * Grows the view from 30% to full size around its centre over 200 ms. Fill is off, so the view
     * ends at its normal layout size. clearAnimation cancels any grow-in still running, so a quick
     * re-show restarts cleanly.
     */
    private static void animateViewIn(View view) {
        view.setVisibility(View.VISIBLE);
        final Animation animation = new ScaleAnimation(
                0.3f, 1.0f, 0.3f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        animation.setFillAfter(false);
        animation.setFillEnabled(false);
        animation.setDuration(200);
        view.clearAnimation();
        view.startAnimation(animation);
    }

    /**
     * setupViews runs at once and only wires views. Sizes are applied later by layoutPanel, once
     * the container has been measured.
     */
    public ControlCenterPanel(View panelRootView, LockScreen host) {
		super(panelRootView);
		this.host = host;
		setupViews();
	}

	private void setupViews() {
        // Only created here. It starts reporting Wi-Fi and Bluetooth changes to
        // wirelessStateListener in onResume and stops in onPause.
        settingsObserver = new WirelessStateMonitor(context);
        View containerView = rootView.findViewById(R.id.ios12x_control_center_container);
        wirelessView = containerView.findViewById(R.id.ios12x_control_center_wirelessView);
        musicView = containerView.findViewById(R.id.ios12x_control_center_musicView);
        dndButton = (PanelButton) containerView.findViewById(R.id.ios12x_control_center_dndView);
        // The toggle is applied first, and the state is read back on a later handler pass, so the
        // button shows the new setting rather than guessing it.
        dndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsHelper.toggleDnd(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncDndState();
                    }
                });
            }
        });
        // Gives the button its initial checked state before the panel is first shown.
        syncDndState();
        brightnessSeekBar = (PanelSeekBar) containerView.findViewById(R.id.ios12x_control_center_brightnessSeekBar);
		volumeSeekBar = (PanelSeekBar) containerView.findViewById(R.id.ios12x_control_center_volumeSeekBar);
		appsGridView = (GridView) containerView.findViewById(R.id.ios12x_control_center_apps_gridView);

		airplaneButton = containerView.findViewById(R.id.ios12x_control_center_wireless_airplaneButton);
		airplaneImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_wireless_airplaneImageView);
		cellularButton = containerView.findViewById(R.id.ios12x_control_center_wireless_cellularButton);
		cellularImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_wireless_cellularImageView);
		wifiButton = containerView.findViewById(R.id.ios12x_control_center_wireless_wifiButton);
		wifiImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_wireless_wifiImageView);
		bluetoothButton = containerView.findViewById(R.id.ios12x_control_center_wireless_bluetoothButton);
		bluetoothImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_wireless_bluetoothImageView);

		// No click listener is set on this press effect, so the whole wireless tile only gives
		// press feedback. Each of its four buttons gets its own click handling in layoutPanel.
		final PressEffect wirelessPressEffect = new PressEffect();
		EffectBinder.EffectConfig wirelessPressEffectConfig=new EffectBinder.EffectConfig();
        wirelessPressEffectConfig.scaleOnPress=false;
		EffectBinder.bind(wirelessPressEffect, wirelessPressEffectConfig);
		wirelessView.setOnTouchListener(wirelessPressEffect.getTouchListener());
        autoRotateButton = (PanelButton) containerView.findViewById(R.id.ios12x_control_center_autoRotateView);
        autoRotateButton.setIconResources(R.drawable.ios12x_cc_rotation_off,R.drawable.ios12x_cc_rotation_on);
		autoRotateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsHelper.toggleAutoRotate(context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						syncAutoRotate();
					}
				});
			}
		});
		syncAutoRotate();


		// The brightness slider gets no starting position here; onResume sets it from
		// SettingsHelper. Each change is posted rather than applied inside the drag callback.
		brightnessSeekBar.setProgressListener(new PanelSeekBar.ProgressListener() {
			@Override
			public void onProgressChanged(int value) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						SettingsHelper.setBrightness(context, value);
					}
				});
			}
		});
		// Volume starts from the current system value. onResume, show and onUpdate refresh it
		// again later.
		volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
		volumeSeekBar.setProgressListener(new PanelSeekBar.ProgressListener() {
			@Override
			public void onProgressChanged(int value) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						SettingsHelper.setVolume(context, value);
					}
				});
			}
		});

		final PressEffect musicViewPressEffect = new PressEffect();
		EffectBinder.EffectConfig musicViewPressEffectConfig=new EffectBinder.EffectConfig();
        musicViewPressEffectConfig.scaleOnPress=false;
		EffectBinder.bind(musicViewPressEffect, musicViewPressEffectConfig);
		musicView.setOnTouchListener(musicViewPressEffect.getTouchListener());
		playPauseImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_musicView_play_pause_ImageView);
		nextImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_musicView_nextImageView);
		prevImageView = (ImageView) containerView.findViewById(R.id.ios12x_control_center_musicView_prevImageView);
		titleTextView = (TextView) containerView.findViewById(R.id.ios12x_control_center_musicView_titleTextView);
		artistTextView = (TextView) containerView.findViewById(R.id.ios12x_control_center_musicView_artistTextView);
		// One press effect per music button, each routing to controlClickListener. layoutPanel
		// binds a fresh effect to the same three views each time it runs.
		PressEffect pressEffect = new PressEffect();
		pressEffect.setOnClickListener(controlClickListener);
		nextImageView.setOnTouchListener(pressEffect.getTouchListener());
		EffectBinder.EffectConfig effectConfig = new EffectBinder.EffectConfig();
		EffectBinder.bind(pressEffect, effectConfig);
		PressEffect pressEffect2 = new PressEffect();
		pressEffect2.setOnClickListener(controlClickListener);
		prevImageView.setOnTouchListener(pressEffect2.getTouchListener());
		EffectBinder.EffectConfig effectConfig2 = new EffectBinder.EffectConfig();
		EffectBinder.bind(pressEffect2, effectConfig2);
		PressEffect pressEffect3 = new PressEffect();
		pressEffect3.setOnClickListener(controlClickListener);
		playPauseImageView.setOnTouchListener(pressEffect3.getTouchListener());
		EffectBinder.EffectConfig effectConfig3 = new EffectBinder.EffectConfig();
		EffectBinder.bind(pressEffect3, effectConfig3);
		mirrorView = containerView.findViewById(R.id.ios12x_control_center_mirrorView);

		// The mirror tile both shows press feedback and dispatches through controlClickListener,
		// but unlike the music buttons it does not scale when pressed.
		final PressEffect mirrorViewPressEffect = new PressEffect();
		mirrorViewPressEffect.setOnClickListener(controlClickListener);
        EffectBinder.EffectConfig mirrorViewPressEffectConfig=new EffectBinder.EffectConfig();
        mirrorViewPressEffectConfig.scaleOnPress=false;
		EffectBinder.bind(mirrorViewPressEffect,mirrorViewPressEffectConfig);
		mirrorView.setOnTouchListener(mirrorViewPressEffect.getTouchListener());

		appAdapter = new AppGridAdapter(context);

		// Four fixed grid entries, each with an off and an on icon (the same drawable where there
		// is no on state) and a key string. appSelectListener sends that string to the host when
		// an entry is picked.
		List<ControlCenterApp> item = new ArrayList<ControlCenterApp>();
		item.add(new ControlCenterApp(R.drawable.ios12x_cc_flashlight_off, R.drawable.ios12x_cc_flashlight_on, "_____android.flash.light"));
		item.add(new ControlCenterApp(R.drawable.ios12x_cc_timer, R.drawable.ios12x_cc_timer, "_____android.timer"));
		item.add(new ControlCenterApp(R.drawable.ios12x_cc_calculator, R.drawable.ios12x_cc_calculator, "_____android.calculator"));
		item.add(new ControlCenterApp(R.drawable.ios12x_cc_camera, R.drawable.ios12x_cc_camera, "_____android.camera"));
		appAdapter.setApps(item);
		appAdapter.setAppSelectListener(appSelectListener);
		appsGridView.setAdapter(appAdapter);
		// Only these views get the grow-in animation on show and are set invisible on hide. The
		// app grid uses onPanelShown and onPanelHidden on its adapter instead.
		panelViews.add(wirelessView);
		panelViews.add(musicView);
		panelViews.add(autoRotateButton);
		panelViews.add(dndButton);
		panelViews.add(brightnessSeekBar);
		panelViews.add(volumeSeekBar);
		panelViews.add(mirrorView);
		// layoutPanel is reached through this ViewClickHelper callback on the container. If that
		// has not happened, the 50 ms check in onResume runs it instead.
		ViewClickHelper.attach(containerView, new ViewClickHelper.OnViewClickCallback() {
			@Override
			public void onClick(View v) {
				layoutPanel();
			}
		});
		// Touches not taken by a child land here. Returning true for every action, ACTION_DOWN
		// included, is what lets the later UP or CANCEL reach this listener. When that happens the
		// host lock screen is reset and the panel hides.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					host.resetLockScreen();
					hide();
					return true;
				default:
					// Do nothing
					return true;
				}
			}
		});
	}
	private void styleAirplaneButton() {
		// Half the width layoutPanel sets as the corner radius makes the square button draw as a
		// circle; the view's own width only follows on the next layout pass.
		int airplaneRadius = airplaneButton.getLayoutParams().width/2;
		airplaneButton.setBackground(ShapeUtils.createRoundRect(airplaneRadius, ShapeUtils.AIRPLANE_OFF_COLOR));
		airplaneImageView.setVisibility(View.VISIBLE);
		airplaneImageView.setImageResource(R.drawable.ios12x_cc_airplane);
	}
	/**
	 * Unlike Wi-Fi and Bluetooth, this always uses the off colour and the same icon, whatever the
	 * real cellular state. The same is true of the airplane button.
	 */
	private void styleCellularButton(){
		int cellularRadius = cellularButton.getLayoutParams().width/2;
		cellularButton.setBackground(ShapeUtils.createRoundRect(cellularRadius, ShapeUtils.CELLULAR_OFF_COLOR));
		cellularImageView.setImageResource(R.drawable.ios12x_cc_cellular);
		cellularImageView.setVisibility(View.VISIBLE);
	}
	/**
	 * Called again by wirelessStateListener whenever Wi-Fi state changes, which is how a tap on the
	 * Wi-Fi button gets restyled.
	 */
	private void styleWifiButton(){
		int wifiRadius = wifiButton.getLayoutParams().width/2;
		// Both branches rebuild the background, because the colour is fixed into a new drawable
		// each time. The corner radius is half the width from the layout params.
		if(SettingsHelper.isWifiEnabled(context)) {
			wifiImageView.setImageResource(R.drawable.ios12x_cc_wifi_on);
			wifiButton.setBackground(ShapeUtils.createRoundRect(wifiRadius, ShapeUtils.WIFI_ON_COLOR));
		} else {
			wifiButton.setBackground(ShapeUtils.createRoundRect(wifiRadius, ShapeUtils.WIFI_OFF_COLOR));
			wifiImageView.setImageResource(R.drawable.ios12x_cc_wifi_off);
		}
		wifiImageView.setVisibility(View.VISIBLE);
	}
	private void styleBluetoothButton() {
		int bluetoothRadius = bluetoothButton.getLayoutParams().width/2;
		// Same pattern as styleWifiButton, but the Bluetooth query takes no Context.
		if(SettingsHelper.isBluetoothEnabled()) {
			bluetoothImageView.setImageResource(R.drawable.ios12x_cc_bluetooth_on);
			bluetoothButton.setBackground(ShapeUtils.createRoundRect(bluetoothRadius, ShapeUtils.BLUETOOTH_ON_COLOR));
		} else {
			bluetoothImageView.setImageResource(R.drawable.ios12x_cc_bluetooth_off);
			bluetoothButton.setBackground(ShapeUtils.createRoundRect(bluetoothRadius, ShapeUtils.BLUETOOTH_OFF_COLOR));
		}
		bluetoothImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * One listener for every tap target, chosen by view id. Wi-Fi and Bluetooth only toggle here;
	 * their look is updated by wirelessStateListener.
	 */
	private View.OnClickListener controlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The case labels are resource ids, so the listener works for any view wired to it:
			// the four wireless buttons, the mirror tile and the three music buttons. Any other id
			// falls through to default and does nothing.
			switch(v.getId()) {
			case R.id.ios12x_control_center_wireless_airplaneButton:
				host.alertWindow.dispatch("_____android.airplane");
				break;
			case R.id.ios12x_control_center_wireless_cellularButton:
				host.alertWindow.dispatch("_____android.cellular");
				break;
			case R.id.ios12x_control_center_wireless_wifiButton:
				SettingsHelper.toggleWifi(context);
				break;
			case R.id.ios12x_control_center_wireless_bluetoothButton:
				SettingsHelper.toggleBluetooth();
				break;
			case R.id.ios12x_control_center_mirrorView:
				host.alertWindow.dispatch("_____android.settings");
				break;
			case R.id.ios12x_control_center_musicView_nextImageView:
				// On Lollipop and later, the next button posts MusicCommand(2) on the default
				// EventBus for some subscriber to carry out. Older platforms get the music service
				// command broadcast instead. The previous and play/pause buttons follow the same
				// split, with 3 and 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					EventBus.getDefault().post(new MusicCommand(2));
					break;
				} else {
					Intent intent = new Intent("com.android.music.musicservicecommand");
					intent.putExtra("command", "next");
					context.sendBroadcast(intent);
					break;
				}
			case R.id.ios12x_control_center_musicView_prevImageView:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					EventBus.getDefault().post(new MusicCommand(3));
					break;
				} else {
					Intent intent = new Intent("com.android.music.musicservicecommand");
					intent.putExtra("command", "previous");
					context.sendBroadcast(intent);
					break;
				}
			case R.id.ios12x_control_center_musicView_play_pause_ImageView:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					EventBus.getDefault().post(new MusicCommand(1));
					break;
				} else {
					Intent intent = new Intent("com.android.music.musicservicecommand");
					AudioManager localAudioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
					// Before Lollipop there is no playback state to read, so isMusicActive decides
					// the command. If audio is active, "pause" is sent; otherwise "play". A
					// missing AudioManager also leads to "play".
					if (localAudioManager != null
							&& localAudioManager.isMusicActive()) {
						intent.putExtra("command", "pause");

					} else {
						intent.putExtra("command", "play");

					}

					context.sendBroadcast(intent);
					// update the play/pause icon once the player has reacted
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (localAudioManager != null
									&& localAudioManager.isMusicActive()) {
								playPauseImageView
										.setImageResource(R.drawable.ios12x_cc_music_pause);
							} else {
								playPauseImageView
										.setImageResource(R.drawable.ios12x_cc_music_play);

							}
						}
					}, 200);
					break;
				}
			// Every handled case breaks inside its own branch, so nothing falls through between
			// cases.
			default:
				break;
			}
		}
	};


	/**
	 * Copies the system auto-rotate setting into the button's checked state. It is called after
	 * each toggle, at setup, and on every show.
	 */
	private void syncAutoRotate() {
		if(SettingsHelper.isAutoRotateEnabled(context)) {
            autoRotateButton.setChecked(true);
		} else {
            autoRotateButton.setChecked(false);
		}
	}

	private void syncDndState() {
		dndButton.setChecked(SettingsHelper.isDndEnabled(context));
	}

	/**
	 * Lays the panel out in item-sized cells. Spacing and padding go between and around the cells,
	 * and the item size is the largest square that fits four across and five down, capped at the
	 * 66 dp base. It must run after the container has a real size; at width or height 0 the
	 * computed sizes go to zero or below.
	 */
	private void layoutPanel() {
        View contentView = rootView.findViewById(R.id.ios12x_control_center_container);
		int padding = dpToPx(5);
		int horizontalSpacing = dpToPx(15);
		int verticalSpacing = dpToPx(15);
		float baseItemSize = dpToPx(66);

		int containerWidth = contentView.getWidth();
		int containerHeight = contentView.getHeight();

		// Integer division.
		int maxWidth = (containerWidth - padding * 2 - horizontalSpacing * 3) / 4;
		// Worked example: if dpToPx returns 15 for padding, 45 for spacing and 198 for the base, a
		// 1080 by 1800 container gives maxWidth (1080-30-135)/4 = 228 and maxHeight
		// (1800-30-180)/5 = 318. The item size is therefore min 228, capped to 198.
		int maxHeight = (containerHeight - padding * 2 - verticalSpacing * 4) / 5;
		float calculatedItemSize = Math.min(maxWidth, maxHeight);
		if(calculatedItemSize > baseItemSize)
			calculatedItemSize = baseItemSize;

		// Continuing the example, the panel is 198*4+135+30 = 957 wide and 198*5+180+30 = 1200
		// high.
		float panelWidth = calculatedItemSize * 4 + horizontalSpacing * 3 + padding * 2;
		float panelHeight = calculatedItemSize * 5 + verticalSpacing * 4 + padding * 2;
		// Centres the panel: (1080-957)/2 = 61.5, truncated to 61 in the example.
		horizontalOffset = (int) ((containerWidth - panelWidth) / 2);
		// Wireless and music tiles span two cells plus one gap in each direction: 198*2+45 = 441
		// square in the example. The sliders reuse this height, and the mirror tile reuses this
		// width.
		int wirelessViewWidth = (int) (calculatedItemSize * 2.0f + horizontalSpacing);
		int wirelessViewHeight = (int) (calculatedItemSize * 2.0f + verticalSpacing);

		RelativeLayout.LayoutParams acParams = (RelativeLayout.LayoutParams) wirelessView.getLayoutParams();
		acParams.width = wirelessViewWidth;
		acParams.height = wirelessViewHeight;
		acParams.setMargins(padding, padding, 0, 0);
        wirelessView.setLayoutParams(acParams);

        RelativeLayout.LayoutParams musicViewLayout = (RelativeLayout.LayoutParams) musicView.getLayoutParams();
        musicViewLayout.width = wirelessViewWidth;
        musicViewLayout.height = wirelessViewHeight;
        musicViewLayout.setMargins(horizontalSpacing, padding, 0, 0);
        musicView.setLayoutParams(musicViewLayout);
		
		RelativeLayout.LayoutParams autoRotateButtonParams = (RelativeLayout.LayoutParams) autoRotateButton.getLayoutParams();
		autoRotateButtonParams.width = (int) calculatedItemSize;
		autoRotateButtonParams.height = (int) calculatedItemSize;
		autoRotateButtonParams.setMargins(padding, verticalSpacing, 0, 0);
        autoRotateButton.setLayoutParams(autoRotateButtonParams);

        RelativeLayout.LayoutParams dndButtonParams = (RelativeLayout.LayoutParams) dndButton.getLayoutParams();
        dndButtonParams.width = (int) calculatedItemSize;
        dndButtonParams.height = (int) calculatedItemSize;
        dndButtonParams.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
        dndButton.setLayoutParams(dndButtonParams);
		
		RelativeLayout.LayoutParams brightnessSeekBarParams = (RelativeLayout.LayoutParams) brightnessSeekBar.getLayoutParams();
		brightnessSeekBarParams.width = (int) calculatedItemSize;
		brightnessSeekBarParams.height = wirelessViewHeight;
		brightnessSeekBarParams.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
		brightnessSeekBar.setLayoutParams(brightnessSeekBarParams);
		
		RelativeLayout.LayoutParams volumeSeekBarParams = (RelativeLayout.LayoutParams) volumeSeekBar.getLayoutParams();
		volumeSeekBarParams.width = (int) calculatedItemSize;
		volumeSeekBarParams.height = wirelessViewHeight;
		volumeSeekBarParams.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
		volumeSeekBar.setLayoutParams(volumeSeekBarParams);
		
		RelativeLayout.LayoutParams mirrorViewParams = (RelativeLayout.LayoutParams) mirrorView.getLayoutParams();
		mirrorViewParams.width = wirelessViewWidth;
		mirrorViewParams.height = (int) calculatedItemSize;
		mirrorViewParams.setMargins(padding, verticalSpacing, 0, 0);
		mirrorView.setLayoutParams(mirrorViewParams);
		
		RelativeLayout.LayoutParams appGridViewParams = (RelativeLayout.LayoutParams) appsGridView.getLayoutParams();
		// The app grid gets the two-cell span plus padding as its height: 441+15 = 456 in the
		// example.
		appGridViewParams.height = wirelessViewWidth + padding;
		appGridViewParams.setMargins(padding, verticalSpacing, padding, 0);
		appsGridView.setLayoutParams(appGridViewParams);
		
		// The cast binds before the division, so this is integer division: 198/4 = 49 in the
		// example. The same quarter-size radius goes to the app items through setItemSize.
		int roundedCornerRadius = (int) calculatedItemSize / 4;
		brightnessSeekBar.setRadius(roundedCornerRadius);
		volumeSeekBar.setRadius(roundedCornerRadius);
		autoRotateButton.setRadius(roundedCornerRadius);
		dndButton.setRadius(roundedCornerRadius);
		
		// One resource colour, turned into a separate rounded drawable for each of the mirror,
		// wireless and music tiles.
		int normalStateColor = context.getApplicationContext().getResources().getColor(R.color.ios12_panel_default_normal);
		GradientDrawable mirrorViewBackground = ShapeUtils.createRoundRect(roundedCornerRadius, normalStateColor);
		mirrorView.setBackground(mirrorViewBackground);
		
		GradientDrawable wirelessViewBackground = ShapeUtils.createRoundRect(roundedCornerRadius, normalStateColor);
		wirelessView.setBackground(wirelessViewBackground);
		
		GradientDrawable musicViewBackground = ShapeUtils.createRoundRect(roundedCornerRadius, normalStateColor);
        musicView.setBackground(musicViewBackground);
		
		// Order matters: index 1 is play/pause, the only button that gets side margins. Each
		// button is a quarter of the music tile's inner width, 87 in the example, with half that
		// as margin on each side of the middle one. All three are drawn at 80% scale.
		ImageView iv[] = new ImageView[] { prevImageView, playPauseImageView, nextImageView};
		int musicViewMargin = dpToPx(15);
		int musicImageWidth = (musicViewLayout.width - musicViewMargin * 2) / 4;
		for (int i = 0; i < iv.length; i++) {
			ImageView image = iv[i];
			image.setScaleX(0.8f);
			image.setScaleY(0.8f);
			RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
			imageViewParams.width = musicImageWidth;
			imageViewParams.height = musicViewLayout.width / 2;
			if (i == 1) {
				imageViewParams.setMargins(musicImageWidth / 2, 0, musicImageWidth / 2, 0);
			}
			image.setLayoutParams(imageViewParams);
			PressEffect pressEffect = new PressEffect();
			pressEffect.setOnClickListener(controlClickListener);
			image.setOnTouchListener(pressEffect.getTouchListener());
			EffectBinder.EffectConfig effectConfig =
					new EffectBinder.EffectConfig();
			EffectBinder.bind(pressEffect, effectConfig);
		}
		RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
		titleLayout.width = musicViewLayout.width - musicViewMargin * 2;
		// Title and artist each take half of the upper half of the music tile, less the margin:
		// (441/2-45)/2 = 87 in the example.
		titleLayout.height = (musicViewLayout.height / 2 - musicViewMargin) / 2;
		titleLayout.setMargins(musicViewMargin, musicViewMargin, musicViewMargin, 0);
		titleTextView.setLayoutParams(titleLayout);
		RelativeLayout.LayoutParams artistLayout = (RelativeLayout.LayoutParams) artistTextView.getLayoutParams();
		artistLayout.width = musicViewLayout.width - musicViewMargin * 2;
		artistLayout.height = (musicViewLayout.height / 2 - musicViewMargin) / 2;
		artistLayout.setMargins(musicViewMargin, 0, musicViewMargin, 0);
		artistTextView.setLayoutParams(artistLayout);
		

		int horizontalMargin = dpToPx(15);
		// Splits the wireless tile into a 2 by 2 grid with three margins across: (441-135)/2 = 153
		// per button in the example. The style methods then use half of that, 76, as the radius,
		// so each square draws as a circle.
		int perViewWidth = (acParams.width - horizontalMargin * 3) / 2;
		View[] subViews = new View[] { airplaneButton, cellularButton, wifiButton, bluetoothButton};
		ImageView[] subImages = new ImageView[] { airplaneImageView, cellularImageView, wifiImageView, bluetoothImageView};
		for (int i = 0; i < subViews.length; i++) {
			View subView = subViews[i];
			GridLayout.LayoutParams subViewParams = (GridLayout.LayoutParams) subView.getLayoutParams();
			subViewParams.width = perViewWidth;
			subViewParams.height = perViewWidth;
			subViewParams.setMargins(horizontalMargin, horizontalMargin, 0, 0);
			subView.setLayoutParams(subViewParams);
			ImageView subImageView = subImages[i];
			RelativeLayout.LayoutParams subImageViewParams = (RelativeLayout.LayoutParams) subImageView.getLayoutParams();
			subImageViewParams.width = perViewWidth;
			subImageViewParams.height = perViewWidth;
			subImageView.setLayoutParams(subImageViewParams);
			PressEffect pressEffect = new PressEffect();
			pressEffect.setOnClickListener(controlClickListener);
			subView.setOnTouchListener(pressEffect.getTouchListener());
			EffectBinder.EffectConfig effectConfig =
					new EffectBinder.EffectConfig();
			EffectBinder.bind(pressEffect, effectConfig);
		}
		// Styling must come after the new widths are set, because each style method reads its
		// radius from the layout params.
		styleBluetoothButton();
		styleWifiButton();
		styleAirplaneButton();
		styleWifiButton();
		styleCellularButton();

		appsGridView.setHorizontalSpacing(horizontalSpacing);
		appsGridView.setVerticalSpacing(verticalSpacing);
		appAdapter.setItemSize((int) calculatedItemSize, (int) calculatedItemSize, (int) calculatedItemSize/4);

		// Shrinks the container to the computed panel size, keeping it pinned to the top and
		// centred horizontally. Its existing top margin is kept, and the other margins are
		// cleared.
		RelativeLayout.LayoutParams rootViewParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		rootViewParams.width = (int) panelWidth;
		rootViewParams.height = (int) panelHeight;
        rootViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootViewParams.setMargins(0, rootViewParams.topMargin, 0, 0);
        contentView.setLayoutParams(rootViewParams);
        layoutReady = true;
	}

	@Override
	public void onResume() {
        settingsObserver.register(wirelessStateListener);
        settingsObserver.start();
		if(brightnessSeekBar != null)
			brightnessSeekBar.setProgress(SettingsHelper.getBrightness(context));
		if(volumeSeekBar != null)
			volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
		
		// Gives the view tree a moment to measure. After that, layoutPanel runs only if it has not
		// already run through the container's click callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!layoutReady) {
					layoutPanel();
				}
			}
		}, 50);
	}
    @Override
    public void onEvent(final MusicCommand messageEvent) {
        switch (messageEvent.getType()) {
            // playback state update
            case 7:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playPauseImageView == null) {
                            return;
                        }
                        // Only paused and playing change the icon. Any other state leaves the icon
                        // as it was but is still stored in playState.
                        switch ((int)messageEvent.getData()) {
							case PlaybackState.STATE_PAUSED:
                                playPauseImageView.setImageResource(R.drawable.ios12x_cc_music_play);
                                break;
							case PlaybackState.STATE_PLAYING:
                                playPauseImageView.setImageResource(R.drawable.ios12x_cc_music_pause);
                                break;
                            default:
                                break;
                        }
						// Stored so a later title update (type 6) can tell whether a player is
						// actually paused or playing.
						playState = (int)messageEvent.getData();
                    }
                });
                break;
            // title and artist update
            case 6:
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String[] titleAndArtist=(String[]) messageEvent.getData();
                        // Only a two-element array is used. Anything else, including null, is
                        // ignored.
                        if(null!=titleAndArtist&&2==titleAndArtist.length){
                            if(null==artistTextView||null==titleTextView){
                                return;
                            }

                            // Falls back to the default strings when both fields are empty, or
                            // when the last known state is neither paused nor playing. Example: a
                            // title arriving before any state event sees playState -1 and shows
                            // the defaults.
                            if ((TextUtils.equals("",titleAndArtist[0])
                                    &&TextUtils.equals("",titleAndArtist[1]))||(playState!=PlaybackState.STATE_PAUSED&&playState!=PlaybackState.STATE_PLAYING)) {
                                artistTextView.setText(R.string.music_default_artist);
                                titleTextView.setText(R.string.music_default_title);
                                return;
                            }

                            titleTextView.setText(titleAndArtist[0]);
                            artistTextView.setText(titleAndArtist[1]);
                        }
                    }
                });
                break;

            // reset to the default texts
            case 10:

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The data must be a Boolean. Only true resets the texts; false does
                        // nothing.
                        if((Boolean)messageEvent.getData()&&null!=artistTextView&&null!=titleTextView){
                            artistTextView.setText(R.string.music_default_artist);
                            titleTextView.setText(R.string.music_default_title);

                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    @Override
	public void onPause() {
        settingsObserver.unregister(wirelessStateListener);
        settingsObserver.stop();
	}

	/**
	 * Sends the picked grid entry's key string, the third constructor argument in setupViews, to
	 * the host's alertWindow.
	 */
	private AppGridAdapter.AppSelectListener appSelectListener = new AppGridAdapter.AppSelectListener() {
        @Override
        public void onAppSelect(ControlCenterApp app) {
            host.alertWindow.dispatch(app.getPackageName());
        }
    };

	@Override
	public void show() {
		super.show();
		if(rootView.getVisibility() != View.VISIBLE) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Volume is re-read first, because it may have changed while the panel was
					// hidden.
					volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
					for(int i = 0; i < panelViews.size(); i++) {
						animateViewIn(panelViews.get(i));
					}
					rootView.setVisibility(View.VISIBLE);
					appAdapter.onPanelShown();
					styleWifiButton();
					styleAirplaneButton();
					syncAutoRotate();
					styleBluetoothButton();
					styleCellularButton();
					syncDndState();
				}
			});
			panelShown = true;
		}
	}

	@Override
	public void hide() {
        super.hide();
        int visibility=rootView.getVisibility();
        if(visibility== View.VISIBLE) {
            for (int i = 0; i < panelViews.size(); i++)
                panelViews.get(i).setVisibility(View.INVISIBLE);
            appAdapter.onPanelHidden();
			rootView.setVisibility(View.INVISIBLE);
            panelShown = false;
        }
	}
	
	@Override
	public void onUpdate() {
		super.onUpdate();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(volumeSeekBar != null && !volumeSeekBar.isTracking) {
					volumeSeekBar.setProgress(SettingsHelper.getVolume(context));
				}
			}
		});
	}

	/**
	 * Read after layoutPanel for the panel's left inset; it is 0 before layout.
	 */
	public int getHorizontalOffset() {
		return horizontalOffset;
	}

    /**
     * Only Wi-Fi and Bluetooth changes are handled. Each restyle is posted to the handler so the
     * view work happens there.
     */
    private WirelessStateMonitor.Listener wirelessStateListener = new WirelessStateMonitor.SettingsListenerAdapter() {
        @Override
        public void onBluetoothStateChanged() {
            super.onBluetoothStateChanged();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    styleBluetoothButton();
                }
            });
        }

        @Override
        public void onWifiStateChanged(int val) {
            super.onWifiStateChanged(val);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    styleWifiButton();
                }
            });
        }
    };
	/**
	 * Starts at -1, which is neither paused nor playing, so title updates show the default texts
	 * until a playback-state event arrives.
	 */
	private int playState=-1;
}
