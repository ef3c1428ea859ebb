/*
 * Robolectric tests of MusicControlService, which follows the active media session and reports
 * over EventBus. setUp registers a controller with the shadow MediaSessionManager, and that
 * controller's binder is a logging proxy, so every transport call the service makes lands in log
 * by method name. The test also subscribes to MusicCommand and logs the service's posts of type 6
 * and up. connect() saves the music-control setting before building the service, so each test must
 * call it, and tearDown destroys what it built.
 */
package com.valribex.phonex.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;

import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.model.SettingPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicControlServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /** Transport calls reaching the session and the track, state and end events the service posts. */
    private final List<String> log = new ArrayList<>();
    private MediaSessionManager manager;
    private ShadowMediaController session;
    /**
     * This is set only by connect(), which tearDown relies on.
     */
    private ServiceController<MusicControlService> service;

    @Before
    public void setUp() {
        MediaController controller = new MediaSession(ctx, "t").getController();
        // Every transport call from the controller goes through mSessionBinder, so this proxy
        // records calls such as pause or next. Names ending in Callback (callback registration)
        // are left out so the log holds only transport calls.
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISessionController.class},
                (proxy, method, args) -> {
                    if (!method.getName().endsWith("Callback")) {
                        log.add(method.getName());
                    }
                    return null;
                }));
        // With the shadow, tests set metadata and state, and fire the change callbacks, without a
        // real player.
        session = shadowOf(controller);
        session.setMetadata(metadata("Song"));
        session.setPlaybackState(state(PlaybackState.STATE_PLAYING));
        manager = (MediaSessionManager) ctx.getSystemService(Context.MEDIA_SESSION_SERVICE);
        // Added as an active session, so the service finds this controller when it connects.
        // clearControllers later removes it.
        shadowOf(manager).addController(controller);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    @Subscribe
    public void onEvent(MusicCommand c) {
        Object data = c.getData();
        // This keeps the service's own posts of type 6 and up, but not the commands 1 to 4 or the
        // 8 and 9 the lock screen or tests post. String arrays are joined: title Song and artist
        // Artist log as "6 Song/Artist", and a state of PLAYING logs as "7 3".
        if (c.getType() >= 6 && c.getType() != 8 && c.getType() != 9) {
            log.add(c.getType() + " " + (data instanceof String[] ? String.join("/", (String[]) data) : data));
        }
    }

    @Test
    public void followsTheActiveSessionAndPostsItsTrackAndState() {
        connect(true);
        Robolectric.buildService(KeyguardService.class).create();
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        View lock = ((ShadowWindowManagerImpl) Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        assertEquals("Song", ((TextView) lock.findViewById(R.id.ios12x_control_center_musicView_titleTextView)).getText().toString());
        // A null title is posted as an empty string, which logs as "6 /Artist".
        session.executeOnMetadataChanged(metadata(null));
        session.executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        shadowOf(Looper.getMainLooper()).idle();
        // No callback fires here. "Next" shows up in the log only because posts 8 and 9 make the
        // service read the controller again.
        session.setMetadata(metadata("Next"));
        EventBus.getDefault().post(new MusicCommand(8));
        EventBus.getDefault().post(new MusicCommand(9));
        // Removing the last controller makes the service post the "10 true" that ends the list.
        shadowOf(manager).clearControllers();
        // Connecting, the lock screen's 8 and 9, then the changes: a state always comes before the track.
        assertEquals(Arrays.asList("7 3", "6 Song/Artist", "7 3", "6 Song/Artist", "7 3", "6 Song/Artist",
                "6 /Artist", "7 2", "6 /Artist", "7 2", "6 Next/Artist", "7 2", "6 Next/Artist", "10 true"), log);
    }

    @Test
    public void commandsDriveTheSession() {
        connect(true);
        // This drops the state and track that connect() posted.
        log.clear();
        for (int type : new int[]{1, 2, 3, 4}) {
            EventBus.getDefault().post(new MusicCommand(type));
        }
        // Command 1 depends on the current state: it paused while PLAYING, and after this it must
        // play instead.
        session.setPlaybackState(state(PlaybackState.STATE_PAUSED));
        EventBus.getDefault().post(new MusicCommand(1));
        assertEquals(Arrays.asList("pause", "next", "previous", "play"), log);
    }

    @Test
    public void disabledMusicControlPostsAndSendsNothing() {
        connect(false);
        // With music control off, none of these posts, callbacks or the controller's removal may
        // produce a transport call or a post.
        for (int type : new int[]{1, 2, 3, 8, 9}) {
            EventBus.getDefault().post(new MusicCommand(type));
        }
        session.executeOnMetadataChanged(metadata("Other"));
        session.executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(manager).clearControllers();
        assertEquals(new ArrayList<String>(), log);
    }

    private void connect(boolean musicControl) {
        SettingPreferences prefs = SettingsStore.load(ctx);
        prefs.setMusicControlEnabled(musicControl);
        SettingsStore.save(ctx, prefs);
        service = Robolectric.buildService(MusicControlService.class).create();
        // The system connect call is made by hand after create, as it would arrive once the
        // listener is bound.
        service.get().onListenerConnected();
    }

    private static MediaMetadata metadata(String title) {
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist").build();
    }

    private static PlaybackState state(int state) {
        // Position 0 and speed 1 don't matter here. Only the state number reaches the log: 3 for
        // playing and 2 for paused.
        return new PlaybackState.Builder().setState(state, 0, 1).build();
    }
}
