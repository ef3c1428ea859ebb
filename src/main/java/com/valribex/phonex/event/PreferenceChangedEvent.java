/*
 * Carries only the type code, not the changed value, and cannot change after construction.
 */
package com.valribex.phonex.event;

/**
 * Posted on the EventBus after a setting was saved; the type tells which one (1: private
 * notifications).
 */
public class PreferenceChangedEvent {
    private final int type;

    public PreferenceChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
