/*
 * Shows an AlertDialog holding a single-line EditText prefilled with a value, and reports either
 * the edited text or a cancel through the callback.
 */
package com.valribex.phonex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Asks the user for one line of text.
 */
public class InputDialog {
    private static final InputDialog INSTANCE = new InputDialog();

    public interface Callback {
        /** Gets the entered text as a String. */
        void onInput(Object obj);

        void onCancel(Object obj);
    }

    public static InputDialog getInstance() {
        return INSTANCE;
    }

    /** Shows a dialog whose text field starts with value; OK hands the text to the callback. */
    public void show(Activity activity, String title, String message, String value, Callback callback) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(value);
        // Puts the cursor after the prefilled text, so typing appends to it instead of inserting
        // at the start.
        input.setSelection(input.getText().length());
        // onInput always receives a String, possibly empty; onCancel always receives null, and
        // closing with back calls neither.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onInput(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel(null))
                .show();
    }
}
