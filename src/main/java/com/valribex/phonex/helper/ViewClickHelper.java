/*
 * Lets code that needs measured sizes run at most once per attach call, either synchronously or
 * after the next layout pass.
 */
package com.valribex.phonex.helper;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a callback once a view has sizes: at once when it has been laid out already, otherwise on
 * its first global layout.
 */
public class ViewClickHelper {

    public interface OnViewClickCallback {
        void onClick(View v);
    }

    public static void attach(View view, OnViewClickCallback callback) {
        // A view that is already laid out may not lay out again, so waiting for a layout pass
        // could leave the callback never called.
        if (ViewCompat.isLaidOut(view)) {
            callback.onClick(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first: the callback usually changes sizes, which lays out again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onClick(view);
            }
        });
    }
}
