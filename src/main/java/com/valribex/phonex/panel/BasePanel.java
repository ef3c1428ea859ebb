/*
 * Base for a lock-screen element that wraps one view. It gives subclasses the view, its context
 * and a dp-to-pixel helper, plus empty lifecycle hooks to override.
 */
package com.valribex.phonex.panel;

import android.content.Context;
import android.view.View;

import com.valribex.phonex.event.MusicCommand;

/**
 * Base of every part of the lock screen built around one view. The view was inflated with the
 * PanelHost, so its context is the host. The hooks are empty; show() and hide() do not change
 * the view's visibility, the subclasses do that themselves.
 */
public class BasePanel {
    protected View rootView;
    protected Context context;

    public BasePanel(View rootView) {
        this.rootView = rootView;
        this.context = rootView.getContext();
    }

    public View getView() {
        return rootView;
    }

    public PanelHost getHost() {
        // Throws ClassCastException if the view was inflated with any context other than a
        // PanelHost.
        return (PanelHost) context;
    }

    public int dpToPx(int dp) {
        // Multiplies dp by the display density and rounds, e.g. 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void show() {
    }

    public void hide() {
    }

    public void startListening() {
    }

    public void onEvent(MusicCommand command) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onUpdate() {
    }

    public void showContent() {
    }

    public void hideContent() {
    }

    public void onResumeRefresh() {
    }

    public void onHide() {
    }

    public void onDestroyView() {
    }
}
