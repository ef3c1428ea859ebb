/*
 * Drives the control center panel inside the lock screen window that KeyguardService adds on
 * screen-off, under Robolectric on a 1080 x 1920 px display. setUp seeds brightness and music
 * volume, creates the service, broadcasts screen-off and keeps the first window-manager view as
 * the root that find searches for the whole test. Every touch, click, broadcast or bus post goes
 * through a helper that then advances the main looper by 100 ms of virtual time, so the panel's
 * posted updates land before the assertions. Music commands travel both ways over the default
 * EventBus: the panel's buttons post them, and the tests post them back to drive the panel's
 * state.
 */
package com.valribex.phonex.controlcenter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.lockscreen.uielements.ios12.ShapeUtils;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.service.KeyguardService;
import com.valribex.phonex.util.SettingsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The control center of the lock screen KeyguardService shows, 1080 x 1920 unless said. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ControlCenterPanelTest {
    /**
     * In assertGrid, M is counted once per gap between cells and P twice per axis, so four cells
     * across take 4 * edge + 3 * M + 2 * P pixels.
     */
    private static final int M = 45;
    private static final int P = 15;
    /**
     * Holds the type of each MusicCommand that reaches onEvent while this test object is
     * registered on the bus.
     */
    private final List<Integer> posted = new ArrayList<>();
    private Application app;
    private AudioManager audio;
    private View lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Setting 51 of 255 brightness and 3 of the 15 music steps before the service exists makes
        // both sliders start at 20, the values the slider test checks first.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Robolectric.buildService(KeyguardService.class).create();
        send(Intent.ACTION_SCREEN_OFF);
        // This view is captured once, so find keeps searching it even after later screen-off
        // broadcasts.
        lock = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        idle();
    }

    /**
     * Registered only around the button taps in the music test, so the commands the test posts
     * afterwards through post are not recorded.
     */
    @Subscribe
    public void onEvent(MusicCommand command) {
        posted.add(command.getType());
    }

    private static void idle() {
        // Runs every task due within the next 100 ms of looper time, including delayed ones, not
        // just those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private <T extends View> T find(int id) {
        return lock.findViewById(id);
    }

    /**
     * The event uses x = 1 and down and event times of 0; y is in the view's own coordinates.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
        idle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1);
        touch(view, MotionEvent.ACTION_UP, 1);
    }

    /**
     * Throws ClassCastException unless the background is a GradientDrawable.
     */
    private static int color(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Reads a field named progress by reflection, so renaming that field in the slider breaks this
     * helper.
     */
    private static int progress(View bar) {
        return ReflectionHelpers.getField(bar, "progress");
    }

    /**
     * The command goes to every subscriber of the default bus, the panel included.
     */
    private void post(int type, Object data) {
        EventBus.getDefault().post(new MusicCommand(type, data));
        idle();
    }

    private void assertSong(String title, String artist) {
        assertEquals(title, this.<TextView>find(R.id.ios12x_control_center_musicView_titleTextView).getText().toString());
        assertEquals(artist, this.<TextView>find(R.id.ios12x_control_center_musicView_artistTextView).getText().toString());
    }

    /**
     * The drag starts at y = 10, and its length against a quarter of the screen height decides
     * whether the panel shows.
     */
    @Test
    public void dragDownOpensAndTouchOutsideTilesCloses() {
        View panel = find(R.id.ios12x_control_center);
        touch(lock, MotionEvent.ACTION_DOWN, 10);
        touch(lock, MotionEvent.ACTION_MOVE, 490); // a quarter of the height: the full length
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(0f, find(R.id.ios12x_lock_home).getAlpha(), 0.01f);
        // Pulling back to 200 shortens the drag to 190 px, which hides the panel again while the
        // finger is still down.
        touch(lock, MotionEvent.ACTION_MOVE, 200);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Releasing after a 590 px drag leaves the panel open.
        touch(lock, MotionEvent.ACTION_MOVE, 600);
        touch(lock, MotionEvent.ACTION_UP, 600);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A tap at 1800 lands below the tiles, which closes the panel and fades the shade out.
        touch(lock, MotionEvent.ACTION_DOWN, 1800);
        touch(lock, MotionEvent.ACTION_UP, 1800);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(0f, find(R.id.ios12x_lock_shade).getAlpha(), 0.01f);
    }

    @Test
    public void buttonsSwitchSettingsOrDispatch() {
        View wifi = find(R.id.ios12x_control_center_wireless_wifiButton);
        View btButton = find(R.id.ios12x_control_center_wireless_bluetoothButton);
        // Tapping switches the wifi setting at once, but the button color only changes on the
        // WIFI_STATE_CHANGED broadcast.
        assertEquals(ShapeUtils.WIFI_ON_COLOR, color(wifi));
        tap(wifi);
        assertFalse(SettingsHelper.isWifiEnabled(app));
        send(WifiManager.WIFI_STATE_CHANGED_ACTION);
        assertEquals(ShapeUtils.WIFI_OFF_COLOR, color(wifi));
        // The starting Bluetooth state is not fixed here, so the test records it and expects both
        // the setting and the color to flip from it.
        boolean bt = SettingsHelper.isBluetoothEnabled();
        tap(btButton);
        assertEquals(!bt, SettingsHelper.isBluetoothEnabled());
        send(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertEquals(bt ? ShapeUtils.BLUETOOTH_OFF_COLOR : ShapeUtils.BLUETOOTH_ON_COLOR, color(btButton));

        View rotate = find(R.id.ios12x_control_center_autoRotateView);
        View dnd = find(R.id.ios12x_control_center_dndView);
        // performClick skips the touch path, and one idle covers both clicks.
        rotate.performClick();
        dnd.performClick();
        idle();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY,
                app.getSystemService(NotificationManager.class).getCurrentInterruptionFilter());
        assertEquals(0xFFFFFFFF, color(rotate));
        assertEquals(0xFFFFFFFF, color(dnd));

        GridView apps = find(R.id.ios12x_control_center_apps_gridView);
        // Grid child 0 is the flashlight: a tap turns it on and swaps its icon, and a second click
        // turns it off without starting any activity.
        tap(apps.getChildAt(0));
        assertTrue(SettingsHelper.isFlashlightOn());
        assertEquals(R.drawable.ios12x_cc_flashlight_on,
                shadowOf(((ImageView) apps.getChildAt(0)).getDrawable()).getCreatedFromResId());
        apps.getChildAt(0).performClick();
        assertFalse(SettingsHelper.isFlashlightOn());
        assertNull(shadowOf(app).getNextStartedActivity());
        int[] tiles = {R.id.ios12x_control_center_wireless_airplaneButton,
                R.id.ios12x_control_center_wireless_cellularButton, R.id.ios12x_control_center_mirrorView};
        String[] actions = {Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS,
                Settings.ACTION_SETTINGS, AlarmClock.ACTION_SET_TIMER, Intent.ACTION_MAIN,
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA};
        // The first three actions come from tapping tiles, the rest from grid child i - 2: i = 3
        // clicks child 1 and expects ACTION_SET_TIMER, and i = 5 clicks child 3 and expects the
        // still-image camera.
        for (int i = 0; i < actions.length; i++) {
            if (i < 3) {
                tap(find(tiles[i]));
            } else {
                apps.getChildAt(i - 2).performClick();
            }
            assertEquals(actions[i], shadowOf(app).getNextStartedActivity().getAction());
            // Each launch is followed by another screen-off broadcast before the next tile is
            // tried.
            send(Intent.ACTION_SCREEN_OFF);
        }
    }

    @Test
    public void slidersWriteSettingsAndFollowVolumeUnlessDragged() {
        View brightness = find(R.id.ios12x_control_center_brightnessSeekBar);
        View volume = find(R.id.ios12x_control_center_volumeSeekBar);
        assertEquals(20, progress(brightness));
        assertEquals(20, progress(volume));
        touch(brightness, MotionEvent.ACTION_DOWN, 300);
        // A touch a quarter of the bar's height from its top gives 191, which is 255 * 0.75 =
        // 191.25 rounded down.
        touch(brightness, MotionEvent.ACTION_MOVE, brightness.getHeight() / 4f);
        assertEquals(191, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        touch(volume, MotionEvent.ACTION_DOWN, 300);
        // Half the bar's height gives 8 of 15 steps, which is 7.5 rounded up.
        touch(volume, MotionEvent.ACTION_MOVE, volume.getHeight() / 2f);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // While the finger is still down on the volume bar, an outside change to 15 plus a
        // screen-on refresh leaves the bar at 50.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(50, progress(volume));
        // Once the finger is lifted, the same refresh moves the bar to 100, which is 15 of 15.
        touch(volume, MotionEvent.ACTION_UP, 0);
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(100, progress(volume));
    }

    /**
     * Tapping play, next and previous in that order posts types 1, 2 and 3. Type 7 with 3 then
     * shows the pause drawable and with 2 the play drawable, while type 6 carries the title and
     * artist.
     */
    @Test
    public void musicButtonsPostCommandsAndStateSetsIcon() {
        ImageView play = find(R.id.ios12x_control_center_musicView_play_pause_ImageView);
        EventBus.getDefault().register(this);
        tap(play);
        tap(find(R.id.ios12x_control_center_musicView_nextImageView));
        tap(find(R.id.ios12x_control_center_musicView_prevImageView));
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList(1, 2, 3), posted);
        post(7, 3);
        assertEquals(R.drawable.ios12x_cc_music_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        post(6, new String[]{"Song", "Band"});
        assertSong("Song", "Band");
        post(7, 2);
        assertEquals(R.drawable.ios12x_cc_music_play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void musicTextShowsDefaultsUnlessPlayingOrPaused() {
        String title = app.getString(R.string.music_default_title);
        String artist = app.getString(R.string.music_default_artist);
        String[] song = {"Song", "Band"};
        // With no type 7 state posted yet, a song still shows the default strings.
        post(6, song);
        assertSong(title, artist);
        post(7, 3);
        // Blank strings fall back to the defaults even after state 3.
        post(6, new String[]{"", ""});
        assertSong(title, artist);
        post(6, song);
        // Type 10 with false keeps the shown song, and with true it restores the defaults.
        post(10, false);
        assertSong("Song", "Band");
        post(10, true);
        assertSong(title, artist);
        // After state 1, a song again shows the defaults.
        post(7, 1);
        post(6, song);
        assertSong(title, artist);
    }

    /**
     * Checks the layout for a cell edge in px and an expected container left. The music view, the
     * brightness bar and the mirror view span two cells and one gap, and the wifi button is (2 *
     * edge - 2 * M) / 2, which is 153 at an edge of 198.
     */
    private void assertGrid(int edge, int left) {
        View container = find(R.id.ios12x_control_center_container);
        GridView apps = find(R.id.ios12x_control_center_apps_gridView);
        assertEquals(4 * edge + 3 * M + 2 * P, container.getWidth());
        assertEquals(5 * edge + 4 * M + 2 * P, container.getHeight());
        assertEquals(left, container.getLeft());
        assertEquals(2 * edge + M, find(R.id.ios12x_control_center_musicView).getHeight());
        assertEquals(edge, find(R.id.ios12x_control_center_dndView).getWidth());
        assertEquals(2 * edge + M, find(R.id.ios12x_control_center_brightnessSeekBar).getHeight());
        assertEquals(2 * edge + M, find(R.id.ios12x_control_center_mirrorView).getWidth());
        assertEquals((2 * edge - 2 * M) / 2, find(R.id.ios12x_control_center_wireless_wifiButton).getWidth());
        // The last column ends at the right padding and the shortcut row at the bottom padding.
        assertEquals(container.getWidth() - P, find(R.id.ios12x_control_center_volumeSeekBar).getRight());
        assertEquals(edge, apps.getChildAt(3).getWidth());
        assertEquals(container.getHeight() - P, apps.getTop() + apps.getChildAt(3).getBottom());
    }

    @Test
    public void layoutPanelCapsTheCellAt66dp() {
        // 66 dp at xxhdpi is 198 px, giving a container 957 wide and 1200 tall that fits in 1920;
        // centered, its left is (1080 - 957) / 2 = 61 after integer division.
        assertGrid(198, (1080 - 957) / 2);
    }

    /**
     * In landscape (1920 x 1080) the height limits the cell to 150, so the container is 765 wide
     * and its left is 577.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void layoutPanelFitsFiveRowsIntoAShortContainer() {
        // (1080 - 40 dp top margin - 2 * 15 - 4 * 45) / 5 = 150
        assertGrid(150, (1920 - 765) / 2);
    }
}
