/*
 * An immutable wrapper around one class's canonical name, the only value it holds and exposes.
 */
package com.valribex.phonex.model;

/**
 * A notification listener component of the app, named by its class's canonical name.
 */
public class NotificationPermission {
    private final String canonicalName;

    public NotificationPermission(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}
