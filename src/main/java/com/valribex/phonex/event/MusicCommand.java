/*
 * An immutable pair of a type code and an optional payload; the one-argument constructor leaves
 * data null, so receivers check the type before casting the data.
 */
package com.valribex.phonex.event;

/**
 * EventBus message between the lock screen and the music listener: 1 play/pause, 2 next,
 * 3 previous, 6 {title, artist}, 7 playback state, 8 and 9 ask for 6 and 7 again, 10 session gone.
 */
public class MusicCommand {
    private final int type;
    private final Object data;

    public MusicCommand(int type) {
        this(type, null);
    }

    public MusicCommand(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
