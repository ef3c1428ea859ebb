/*
 * Looks up the current theme id in the settings, finds that theme's stored slide text, and opens
 * InputDialog prefilled with it; confirming writes the text back under the same theme id.
 */
package com.valribex.phonex.dialog;

import android.app.Activity;
import android.content.Context;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;
import com.valribex.phonex.dao.SettingsStore;
import com.valribex.phonex.model.SettingThemePreferences;

/**
 * Edits the slide-to-unlock text of the theme in use; the lock screen shows it as its hint.
 */
public class UnlockStyleDialog {
    private static final UnlockStyleDialog INSTANCE = new UnlockStyleDialog();

    public static UnlockStyleDialog getInstance() {
        return INSTANCE;
    }

    /** Shows the current text; OK saves the entered text for the current theme. */
    public void show(Activity activity) {
        Context context = activity.getApplicationContext();
        // Read once, so the text is saved for the theme in use when the dialog opened, even if the
        // setting changes while it is open.
        int themeId = SettingsStore.load(context).getUsingThemeIndex();
        String text = "";
        // If no theme has this id the text stays empty; the loop does not stop at a match, so a
        // later entry with the same id would win.
        for (SettingThemePreferences theme : SettingsStore.getThemes(context)) {
            if (theme.getThemeId() == themeId) {
                text = theme.getSlideText();
            }
        }
        InputDialog.getInstance().show(activity, activity.getString(R.string.settings_appearance_slide2unlock_edit),
                "", text, new InputDialog.Callback() {
                    @Override
                    public void onInput(Object obj) {
                        SettingsStore.saveSlideText(context, themeId, (String) obj);
                    }

                    @Override
                    public void onCancel(Object obj) {
                    }
                });
    }
}
