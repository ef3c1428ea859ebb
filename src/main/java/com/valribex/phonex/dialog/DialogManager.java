/*
 * Builds and shows an AlertDialog from four string resource ids, passing the caller's tag back
 * through whichever button is tapped.
 */
package com.valribex.phonex.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows simple two-button question dialogs.
 */
public class DialogManager {
    private static final DialogManager INSTANCE = new DialogManager();

    public interface Callback {
        void onPositive(Object t);

        void onNegative(Object t);
    }

    public static DialogManager getInstance() {
        return INSTANCE;
    }

    /** Shows the dialog with the given string resources; the callback gets the tag back. */
    public void showDialog(Activity activity, int title, int content, int positive, int negative,
                           Callback callback, Object tag) {
        // Each button reports once and the dialog then closes; closing it with back calls neither
        // callback method.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positive, (dialog, which) -> callback.onPositive(tag))
                .setNegativeButton(negative, (dialog, which) -> callback.onNegative(tag))
                .show();
    }
}
