/*
 * Keeps the rated and ad-free flags in the "rate_state" preferences and builds the home list's app
 * data from the package manager. getAppLists queries launcher activities afresh on each call,
 * sorts them by label and splits at PRIMARY_COUNT, so the primary and extra calls agree while the
 * installed apps stay the same. getAppItem loads an icon by package name, and openApp and
 * openEditor hand a package name to the lock screen's alert window.
 */
package com.valribex.phonex.dao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.valribex.phonex.controlcenter3.LockScreen;
import com.valribex.phonex.panel.PanelHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * App-wide state outside the settings: whether the app was rated and is ad free, and the
 * launchable apps the lock screen's home list offers.
 */
public class RateState {
    /** How many apps the home list's primary row holds; the rest are the extra rows. */
    private static final int PRIMARY_COUNT = 4;
    /**
     * Created eagerly; the class has no fields of its own, so all its state lives in preferences.
     */
    private static final RateState INSTANCE = new RateState();

    public static RateState getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rate_state", Context.MODE_PRIVATE);
    }

    public void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    public boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    /** Nothing in the app sells the ad-free version, so this stays false. */
    public boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }

    /**
     * The launchable apps sorted by label, as {"pkn": package names, "name": labels}: the first
     * four when extra is false, the others when it is true.
     */
    public HashMap<String, List<String>> getAppLists(Context context, boolean extra) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Copied into a new list so the sort leaves the list the package manager returned
        // untouched.
        List<ResolveInfo> apps = new ArrayList<>(pm.queryIntentActivities(launcher, 0));
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        // Clamped so a device with few apps does not overrun: with 3 apps the split is 3, the
        // primary part holds all three and the extra part is empty; with 10 apps the parts hold 4
        // and 6.
        int split = Math.min(PRIMARY_COUNT, apps.size());
        List<ResolveInfo> part = extra ? apps.subList(split, apps.size()) : apps.subList(0, split);
        List<String> pkns = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Both lists are filled in the same loop, so index i of "pkn" and "name" describes the
        // same app.
        for (ResolveInfo app : part) {
            pkns.add(app.activityInfo.packageName);
            names.add(app.loadLabel(pm).toString());
        }
        HashMap<String, List<String>> lists = new HashMap<>();
        lists.put("pkn", pkns);
        lists.put("name", names);
        return lists;
    }

    /** The icon of the app pkn; the system's default icon if it is gone. */
    public Drawable getAppItem(Context context, boolean extra, String pkn) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationIcon(pkn);
        } catch (PackageManager.NameNotFoundException e) {
            return pm.getDefaultActivityIcon();
        }
    }

    /** Unlocks and opens the app pkn; context is a lock screen view's context. */
    public void openApp(Context context, String pkn) {
        ((LockScreen) ((PanelHost) context).getPanel()).alertWindow.dispatch(pkn);
    }

    /** Unlocks and opens this app, whose launcher screen is the settings editor. */
    public void openEditor(PanelHost host) {
        openApp(host, host.getPackageName());
    }
}
