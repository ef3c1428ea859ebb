/*
 * Shows the current track in the lock header and sends player commands. Its buttons post
 * MusicCommand 1 to 3 on EventBus. MusicControlService turns these into transport calls and
 * answers with 6, 7 and 10, which onEvent applies on the main thread. start() must run each time
 * the lock shows, so the block stays hidden until a reply arrives.
 */
package com.valribex.phonex.panel.music;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.event.MusicCommand;
import com.valribex.phonex.panel.BasePanel;

import org.greenrobot.eventbus.EventBus;

/**
 * The music part of the lock screen header: title, artist and the play/pause, next and previous
 * buttons. It stays hidden until the music listener reports a track or a playback state, and
 * hides again when the session ends.
 */
public class MusicPanel extends BasePanel {
    /**
     * Static and bound to the main looper, so any instance can post view updates from any thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final TextView titleText;
    private final TextView artistText;
    private final ImageView playPauseImage;

    public MusicPanel(View rootView) {
        super(rootView);
        titleText = rootView.findViewById(R.id.ios12x_lock_home_music_titleTextView);
        artistText = rootView.findViewById(R.id.ios12x_lock_home_music_artistTextView);
        playPauseImage = rootView.findViewById(R.id.ios12x_lock_home_music_playPauseImageView);
        // 1: play/pause, 2: next, 3: previous
        playPauseImage.setOnClickListener(v -> EventBus.getDefault().post(new MusicCommand(1)));
        rootView.findViewById(R.id.ios12x_lock_home_music_nextImageView)
                .setOnClickListener(v -> EventBus.getDefault().post(new MusicCommand(2)));
        rootView.findViewById(R.id.ios12x_lock_home_music_prevImageView)
                .setOnClickListener(v -> EventBus.getDefault().post(new MusicCommand(3)));
    }

    /**
     * Hides the panel until the listener answers the lock screen's request for the current track.
     */
    public void start() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * 6: {title, artist}, 7: playback state (3 is playing), 10 with true: the session ended.
     * Events may come from any thread, so the views change on the main one.
     */
    @Override
    public void onEvent(MusicCommand command) {
        handler.post(() -> {
            switch (command.getType()) {
                case 6:
                    // The cast needs a two-element String array; MusicControlService replaces a
                    // null title or artist with an empty string.
                    String[] info = (String[]) command.getData();
                    titleText.setText(info[0]);
                    artistText.setText(info[1]);
                    rootView.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    // The value is a PlaybackState constant where 3 is STATE_PLAYING. The button
                    // offers pause while playing and play for every other state, including
                    // STATE_NONE (0).
                    playPauseImage.setImageResource((int) command.getData() == 3
                            ? R.drawable.ios12x_cc_music_pause : R.drawable.ios12x_cc_music_play);
                    // Any state reveals the panel, even STATE_NONE.
                    rootView.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    // A false value leaves the panel as it is; only true hides it.
                    if ((boolean) command.getData()) {
                        rootView.setVisibility(View.GONE);
                    }
                    break;
            }
        });
    }
}
