/*
 * Assembles the lock screen from one inflated layout and coordinates its child panels: home page,
 * status bar, pass code pad, control center and alert window. Swiping up on the unlock view either
 * slides the home page and wallpaper upward and then unlocks, or fades them into the shade and
 * opens the pass code pad, depending on the fullscreen flag. Swiping down fades the home page and
 * shows the control center once the pull reaches its full length. refreshAll starts the children
 * and applies the pass code, theme hint and wallpaper settings, and onPause stops them and hides
 * everything. Between onStart and onStop, a repeating timer shows a swipe hint until the user
 * first swipes.
 */
package com.valribex.phonex.controlcenter3;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.lockscreen.uielements.ios12x.SwipeDownView;
import com.lockscreen.uielements.ios12x.SwipeToUnlockView;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.panel.AlterWindow;
import com.valribex.phonex.panel.LockPanel;
import com.valribex.phonex.panel.PanelHost;
import com.valribex.phonex.panel.PassCodeListener;
import com.valribex.phonex.controlcenter2.LockHomeView;
import com.valribex.phonex.util.FontHelper;
import com.valribex.phonex.util.ImageUrlResolver;
import com.valribex.phonex.util.ViewAnimator;
import com.valribex.phonex.utils.RepeatingTimer;
import com.valribex.phonex.dao.LockState;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingPreferences;
import com.valribex.phonex.model.SettingThemePreferences;
import com.valribex.phonex.model.WallpaperItem;
import com.valribex.phonex.service.NotificationService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class LockScreen extends LockPanel {

    /**
     * Static Handler bound to the Looper of the thread that initializes the class; refreshAll, the
     * hint ticks and the delayed fade-out all post here.
     */
    private static Handler handler = new Handler();

    private ControlCenterPanel controlCenterView;
    private ImageView wallpaperView;

    private SwipeToUnlockView unlockView;
    SwipeDownView swipeDownView;

    /**
     * Overlay whose alpha follows swipe progress from 0 to 1 and is set back to 0 by every reset
     * method.
     */
    private View shadeView;

    private LockHomeView homeView;
    private StatusBarView statusBarView;
    private PassCodeView passCodeView;

    private TextView swipeHintView;
    private ImageView swipeHintIcon;
    /**
     * Public so LockHomeView can dispatch its camera action through it.
     */
    public AlterWindow alertWindow;

    /**
     * Set on the first swipe movement and cleared in onStop; while set, showSwipeHint does
     * nothing.
     */
    private boolean swiped = false;

    /**
     * True only between onStart and onStop; it gates both the hint's fade-in and its delayed
     * fade-out.
     */
    private boolean resumed = false;

    public LockScreen(PanelHost host) {
        super(host);

        homeView = new LockHomeView(rootView.findViewById(R.id.ios12x_lock_home), this);
        statusBarView = new StatusBarView(rootView.findViewById(R.id.ios12x_lock_status_bar));
        passCodeView = new PassCodeView(rootView.findViewById(R.id.ios12x_lock_pass_code));
        passCodeView.setListener(passCodeListener);
        controlCenterView = new ControlCenterPanel(rootView.findViewById(R.id.ios12x_control_center), this);
        // The control center stays hidden until a swipe down reaches its full length.
        controlCenterView.hide();
        wallpaperView = (ImageView) rootView.findViewById(R.id.ios12x_lock_wallpaperImageView);

        unlockView = (SwipeToUnlockView) rootView.findViewById(R.id.ios12x_lock_swipe_to_unlock_view);
        // Starts unprotected; refreshAll turns protection on only when the pass code is enabled
        // and non-empty.
        unlockView.setProtective(false);
        unlockView.setSwipeListener(unlockListener);
        swipeDownView = (SwipeDownView) rootView.findViewById(R.id.ios12x_lock_swipeDownView);
        swipeDownView.setSwipeListener(swipeDownListener);
        shadeView = rootView.findViewById(R.id.ios12x_lock_shade);
        shadeView.setAlpha(0);

        swipeHintView = (TextView) rootView.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_textView);
        swipeHintIcon = (ImageView) rootView.findViewById(R.id.ios12x_lock_indicator_swipe_to_unlock_imageView);
        // Kept invisible until a timer tick fades it in.
        swipeHintView.setVisibility(View.INVISIBLE);

        Typeface font = FontHelper.getInstance().getTextTypeface(context.getApplicationContext());
        swipeHintView.setTypeface(font);

        alertWindow = new AlterWindow(this, rootView.findViewById(R.id.ios12x_lock_alter_window));
    }

    private  SwipeToUnlockView.SwipeListener unlockListener = new SwipeToUnlockView.SwipeListener() {
        @Override
        public void onSwiping(int offset, int length, boolean fullscreen) {
            // Any swipe movement stops the hint: the flag blocks later ticks and the running
            // animations are cleared.
            swiped = true;
            if (swipeHintView.getVisibility() != View.INVISIBLE) {
                swipeHintView.setVisibility(View.INVISIBLE);
            }
            swipeHintView.clearAnimation();
            swipeHintIcon.clearAnimation();
            if (fullscreen) {
                // Example: unlock view height 2000, offset 1500, length 1000 give top 500 and
                // progress 0.5, so the home page alpha is 0.5 and the shade alpha 0.5. Progress is
                // capped at 1.
                int top = unlockView.getHeight() - offset;
                float progress = Math.abs(top) / (float) length;
                progress = Math.min(progress, 1);
                homeView.getView().setAlpha(1 - progress);
                shadeView.setAlpha(progress);
            } else {
                // Hidden while the home view is dragged, shown again once it springs back.
                statusBarView.getView().setVisibility(offset < unlockView.getHeight() ? View.INVISIBLE : View.VISIBLE);

                View content = homeView.getView();

                // The home page is laid out so its bottom edge sits at the finger offset. With
                // offset 1200 and height 2000 it spans -800 to 1200, and the wallpaper moves with
                // it.
                homeView.getView().layout(content.getLeft(), offset - content.getHeight(), content.getRight(), offset);
                wallpaperView.layout(content.getLeft(), offset - wallpaperView.getHeight(), wallpaperView.getRight(), offset);
            }
        }

        @Override
        public void onSwipeStart(boolean fullscreen) {
            // Each swipe starts from the reset layout, so offsets are applied to the initial
            // positions.
            showLockScreen();
        }

        @Override
        public void onSwipeEnd(boolean fullscreen) {
            if (fullscreen) {
                passCodeView.show();
                // Swiping down stays off while the pass code pad is shown; showLockScreen turns it
                // back on.
                swipeDownView.setSwipeAble(false);
            } else {
                // Non-fullscreen swipes unlock straight away, without a pass code or a kept
                // notification.
                host.unlock();
            }
        }
    };

    private SwipeDownView.SwipeListener swipeDownListener = (offset, length, fullscreen) -> {
        // Example: offset 300 and length 600 give progress 0.5, which sets the shade alpha to 0.5
        // and the home page alpha to 0.5. The status bar shifts by half of the control center's
        // start X, and its top margin follows the raw offset of 300.
        float progress = Math.min(1, (float) offset / length);
        shadeView.setAlpha(progress);
        View contentView = homeView.getView();
        contentView.setAlpha(1 - progress);
        int xOffset = (int) (controlCenterView.getStartX() * progress);
        statusBarView.setOffset(xOffset);
        View statusBar = statusBarView.getView();
        if (statusBar != null &&
                statusBar.getLayoutParams() != null &&
                statusBar.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusBar.getLayoutParams();
            params.topMargin = offset;
            statusBar.setLayoutParams(params);
        }

        if (unlockView.getIndicatorView() != null) {
            unlockView.setAlpha(1 - progress);
        }

        // The control center shows only at the full pull length and hides again if the finger
        // moves back.
        if (offset >= length) {
            controlCenterView.show();
        } else {
            controlCenterView.hide();
        }
    };

    private PassCodeListener passCodeListener = new PassCodeListener() {
        @Override
        public void onUnlock() {
            // Unlocks, opening the notification kept by onLockTimeout if there is one, and restores
            // the initial layout after dismissing, so the next show starts clean.
            onNotificationAction();
            LockScreen.this.showLockScreen();
        }

        @Override
        public void onDial() {
            // Emergency opens the dialer only: an action waiting for the code is dropped.
            alertWindow.start();
            dismiss();
            if (alertWindow != null) {
                alertWindow.dispatch("_____android.dial");
            }
        }

        @Override
        public void onNotificationAction() {
            // With no kept key or a time of 0 or less, it only clears the locked flag; otherwise
            // it opens the kept notification and dismisses. Both paths then unlock the host.
            if (TextUtils.isEmpty(lastNotificationKey) || lastNotificationTime <= 0) {
                LockState.setLocked(context.getApplicationContext(), false);
            } else {
                NotificationService.openNotification(context.getApplicationContext(), lastNotificationKey, lastNotificationTime);
                dismiss();
            }
            host.unlock();
        }
    };

    /**
     * Each timer tick is posted to the handler, so showSwipeHint runs on the handler's thread.
     */
    private RepeatingTimer.Tick tickListener = () -> handler.post(() -> showSwipeHint());

    private RepeatingTimer ticker = new RepeatingTimer();

    private void showSwipeHint() {
        if (resumed && !swiped) {
            ViewAnimator.fadeIn(swipeHintView, 1200);
            // The fade-out is queued 2200 after the fade-in starts and is skipped if the screen
            // has stopped by then.
            handler.postDelayed(() -> {
                if (resumed) {
                    ViewAnimator.fadeOut(swipeHintView, 400);
                }
            }, 2200);
            ViewAnimator.animateIcon(swipeHintIcon, 600);
        }
    }

    private long lastTouchTime = -1;

    private void loadWallpaper() {
        // With no stored wallpaper, an empty URL is passed to ImageUrlResolver.
        WallpaperItem wallpaperData = SettingsStore.getWallpaper(context.getApplicationContext());
        String wallUrl = "";
        if (wallpaperData != null) {
            wallUrl = wallpaperData.getUrl();
        }

        // Glide is given the application context, so the load is not tied to an activity
        // lifecycle.
        Glide.with(context.getApplicationContext())
                .load(ImageUrlResolver.resolve(context.getApplicationContext(), wallUrl))
                .into(wallpaperView);
    }

    @Override
    public void refreshAll() {
        // All of the refresh runs in one posted block on the handler, after the caller returns.
        handler.post(() -> {
            homeView.startListening();
            statusBarView.start();
            passCodeView.start();
            controlCenterView.onResume();
            alertWindow.start();
            SettingPreferences preferences = SettingsStore.load(context.getApplicationContext());
            String pass = preferences.getPassCodeValues();
            boolean useProtect = preferences.isPassCodeEnabled();
            if (pass != null && pass.length() > 0 && useProtect) {
                unlockView.setProtective(true);
            } else {
                unlockView.setProtective(false);
            }

            try {
                String textHint = "";
                List<SettingThemePreferences> list = SettingsStore.getThemes(context);
                int themeIndex = SettingsStore.load(context.getApplicationContext()).getUsingThemeIndex();
                // Uses the first theme whose id equals the selected theme index; if none matches,
                // or its slide text is null or empty, the default string resource is shown.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getThemeId() == themeIndex) {
                        textHint = list.get(i).getSlideText();
                        break;
                    }
                }
                if (textHint == null || textHint.length() == 0) {
                    swipeHintView.setText(R.string.ios11x_lock_swipe_unlock);
                } else {
                    swipeHintView.setText(textHint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadWallpaper();
            showLockScreen();
            EventBus.getDefault().post(new MusicCommand(8));
            EventBus.getDefault().post(new MusicCommand(9));

        });
    }

    @Override
    public void onEvent(MusicCommand command) {
        // Music commands go to the control center and then to the home page, without base
        // handling.
        if (controlCenterView != null) {
            controlCenterView.onEvent(command);
        }
        if (homeView != null) {
            homeView.onEvent(command);
        }
    }

    @Override
    public void onLockTimeout(String lastNotificationKey, long lastNotificationTime) {
        super.onLockTimeout(lastNotificationKey, lastNotificationTime);
        // A protected screen starts the swipe toward the pass code pad, whose onUnlock later opens
        // the kept notification. Otherwise the notification action runs at once.
        if (unlockView.isProtective()) {
            unlockView.startUnlock();
        } else {
            passCodeListener.onNotificationAction();
        }
    }

    @Override
    public void onPause() {
        // Stops each child started in refreshAll, then hides the views and dismisses.
        homeView.onPause();
        statusBarView.stop();
        passCodeView.stop();
        controlCenterView.onPause();
        alertWindow.stop();
        hideLockScreen();
        dismiss();
    }

    @Override
    public void onInflate() {
        // Inflated with no parent, so the layout is attached only when the host adds rootView.
        rootView = inflater.inflate(R.layout.ios_xs_lock, null);
    }

    @Override
    public void onShow() {
        if (homeView != null) {
            // Each show rebuilds the home page's app list.
            homeView.onResumeRefresh();
        }
    }

    @Override
    public void onResumeChildren() {
        if (homeView != null) {
            homeView.onHide();
        }
        if (controlCenterView != null) {
            controlCenterView.onUpdate();
        }

    }

    @Override
    public void onHideChildren() {
        super.onHideChildren();
        homeView.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hint task is attached before scheduling, and resumed is then set so ticks can show
        // the hint.
        ticker.setTask(tickListener);
        ticker.schedule(3000, 8000);
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing resumed cancels a pending fade-out; clearing swiped lets the hint return next
        // time.
        resumed = false;
        swiped = false;
        // A kept notification is opened at most once, and only by the unlock it was kept for.
        lastNotificationKey = null;
        showLockScreen();
        ticker.clearTask();
        ticker.cancel();
    }

    /**
     * Puts every layer back in its initial state: shade clear, home page shown, pass code and
     * control center hidden, swipe views reset with swiping down allowed, and wallpaper, status
     * bar and unlock indicator visible.
     */
    void showLockScreen() {
        shadeView.setAlpha(0);
        homeView.showContent();
        passCodeView.hide();
        unlockView.reset();
        swipeDownView.reset();
        swipeDownView.setSwipeAble(true);
        controlCenterView.hide();
        statusBarView.reset();
        wallpaperView.setVisibility(View.VISIBLE);
        statusBarView.getView().setVisibility(View.VISIBLE);
        if (unlockView.getIndicatorView() != null) {
            unlockView.setAlpha(1);
        }
    }

    /**
     * The same reset as showLockScreen, but it leaves wallpaper visibility, status bar visibility
     * and indicator alpha as they are.
     */
    public void resetLockScreen() {
        shadeView.setAlpha(0);
        homeView.showContent();
        passCodeView.hide();
        unlockView.reset();
        swipeDownView.reset();
        swipeDownView.setSwipeAble(true);
        controlCenterView.hide();
        statusBarView.reset();
    }

    /**
     * Mirrors showLockScreen: it resets the swipe views, hides the home page and wallpaper, and
     * fades the unlock view out when the indicator exists.
     */
    void hideLockScreen() {
        shadeView.setAlpha(0);
        passCodeView.hide();
        statusBarView.reset();
        homeView.hideContent();
        controlCenterView.hide();
        swipeDownView.reset();
        unlockView.reset();
        wallpaperView.setVisibility(View.INVISIBLE);
        if (unlockView.getIndicatorView() != null) {
            unlockView.setAlpha(0);
        }
    }
}
