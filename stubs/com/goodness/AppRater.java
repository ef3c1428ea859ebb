// Stand-in for the AppRater rate-this-app library: the "rate / later / no thanks" dialog.
package com.goodness;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Shows the rate dialog. Each choice writes its flag to the given editor and commits it:
 * rate and "no thanks" set dontshowagain, "later" sets click_later.
 */
public class AppRater {

    public static void showRateDialog(Context context, SharedPreferences.Editor editor, boolean cancelable) {
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        new AlertDialog.Builder(context)
                .setTitle("Rate " + name)
                .setMessage("If you enjoy " + name + ", please take a moment to rate it.")
                .setCancelable(cancelable)
                .setPositiveButton("Rate", (dialog, which) -> {
                    editor.putBoolean("dontshowagain", true).commit();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNeutralButton("Later", (dialog, which) -> editor.putBoolean("click_later", true).commit())
                .setNegativeButton("No thanks", (dialog, which) -> editor.putBoolean("dontshowagain", true).commit())
                .show();
    }
}
