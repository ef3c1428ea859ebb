/*
 * Rating-dialog callback: the positive answer calls SettingsActivity.rateApp, which opens the
 * store page and marks the app rated; the negative answer does nothing.
 */
package com.valribex.phonex.activity;

import com.valribex.phonex.dialog.DialogManager;

class RatingCallback implements DialogManager.Callback {
    final SettingsActivity activity;

    RatingCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(Object t) {
        activity.rateApp();
    }

    @Override
    public void onNegative(Object t) {
    }
}
