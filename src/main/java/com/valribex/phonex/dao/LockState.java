/*
 * Stores one flag in the "lock_state" preferences through apply, which writes asynchronously;
 * nothing here reads it.
 */
package com.valribex.phonex.dao;

import android.content.Context;

/**
 * Records whether the lock screen is currently showing.
 */
public class LockState {

    public static void setLocked(Context context, boolean locked) {
        context.getSharedPreferences("lock_state", Context.MODE_PRIVATE).edit()
                .putBoolean("locked", locked).apply();
    }
}
