/*
 * Holds one LockHomeView reference, set once at construction.
 */
package com.valribex.phonex.controlcenter2;

class LockHomeHolder {
    final LockHomeView lockHomeView;

    LockHomeHolder(LockHomeView lockHomeView) {
        this.lockHomeView = lockHomeView;
    }
}
