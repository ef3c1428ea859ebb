/*
 * Bridges the system's media sessions and the lock screen over EventBus. On connect it registers
 * on the bus, watches active-session changes through its own listener component and follows the
 * first session. follow moves the controller callback and posts a fresh snapshot. Callbacks and
 * commands do nothing while music control is off, and release undoes the registrations on
 * disconnect or destroy.
 */
package com.valribex.phonex.service;

import android.content.ComponentName;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.service.notification.NotificationListenerService;

import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.event.MusicCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Notification listener that drives the active media session for the lock screen. It follows the
 * first active session and posts its playback state (MusicCommand 7), each time followed by its
 * track (6: title and artist), the track alone when only it changes, and the end of the last
 * session (10); it takes play/pause (1), next (2) and previous (3), and posts 7 and 6 again when
 * asked with 8 or 9. All of this only while music control is enabled.
 */
public class MusicControlService extends NotificationListenerService {

    private MediaSessionManager sessionManager;
    /**
     * The followed session's controller, or null when no session is active; the callback is
     * registered on this controller only.
     */
    private MediaController controller;

    /**
     * Kept in a field so the same instance can be removed in release.
     */
    private final MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = this::follow;

    private final MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            if (isEnabled()) {
                postMetadata(metadata);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            if (isEnabled()) {
                postState(state);
            }
        }
    };

    @Override
    public void onListenerConnected() {
        EventBus.getDefault().register(this);
        ComponentName listener = new ComponentName(this, MusicControlService.class);
        sessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        // Using this service's own component works only while it has notification access; without
        // it the session manager throws SecurityException.
        sessionManager.addOnActiveSessionsChangedListener(sessionsListener, listener);
        follow(sessionManager.getActiveSessions(listener));
    }

    @Override
    public void onListenerDisconnected() {
        release();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MusicCommand command) {
        // A command that arrives before connection or after release finds controller null and is
        // dropped.
        if (controller == null || !isEnabled()) {
            return;
        }
        MediaController.TransportControls controls = controller.getTransportControls();
        switch (command.getType()) {
            case 1:
                // Decides from the live state: it pauses only while playing and plays from paused,
                // stopped, none or a missing state.
                PlaybackState state = controller.getPlaybackState();
                if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                    controls.pause();
                } else {
                    controls.play();
                }
                break;
            case 2:
                controls.skipToNext();
                break;
            case 3:
                controls.skipToPrevious();
                break;
            case 8:
            // 8 and 9 are handled alike: both resend the state and then the track.
            case 9:
                postState(controller.getPlaybackState());
                break;
        }
    }

    /**
     * Moves the callback to the first active session and posts its state and track, or 10 when
     * no session is left.
     */
    private void follow(List<MediaController> controllers) {
        if (controller != null) {
            controller.unregisterCallback(callback);
        }
        // Only index 0 is followed; any other sessions are ignored until the list changes.
        controller = controllers == null || controllers.isEmpty() ? null : controllers.get(0);
        if (controller != null) {
            controller.registerCallback(callback);
        }
        // The callback moves even while disabled, so enabling later starts from the right session;
        // only the posts are skipped.
        if (!isEnabled()) {
            return;
        }
        if (controller == null) {
            EventBus.getDefault().post(new MusicCommand(10, true));
        } else {
            postState(controller.getPlaybackState());
        }
    }

    private void release() {
        // release can run twice, on disconnect and then on destroy. EventBus only logs when
        // unregistering a subscriber that is not registered, and the null checks make the rest do
        // nothing the second time.
        EventBus.getDefault().unregister(this);
        if (sessionManager != null) {
            sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
            sessionManager = null;
        }
        if (controller != null) {
            controller.unregisterCallback(callback);
            controller = null;
        }
    }

    private boolean isEnabled() {
        // Loaded from storage on each callback and command, so switching the setting applies
        // without reconnecting.
        return SettingsStore.load(this).isMusicControlEnabled();
    }

    private void postMetadata(MediaMetadata metadata) {
        String title = metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
        String artist = metadata == null ? null : metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
        // Missing metadata or keys become empty strings, so the receiver always gets two non-null
        // entries.
        EventBus.getDefault().post(new MusicCommand(6, new String[]{
                title == null ? "" : title, artist == null ? "" : artist}));
    }

    /**
     * Posts the state, then the track: the control center shows a track only once it knows the
     * player is playing or paused.
     */
    private void postState(PlaybackState state) {
        EventBus.getDefault().post(new MusicCommand(7, state == null ? PlaybackState.STATE_NONE : state.getState()));
        // Reads the followed controller's metadata, so controller must be non-null when this runs.
        postMetadata(controller.getMetadata());
    }
}
