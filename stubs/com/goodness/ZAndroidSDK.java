// Stand-in for the ZAndroidSDK ad network SDK: serves no ads of its own; answers ad requests
// with the list a test gave it through setAds.
package com.goodness;

import android.app.Activity;

import com.valribex.phonex.ainads.AinAd;
import com.valribex.phonex.ainads.AinCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain ad SDK: init does nothing, loadAds answers at once with a copy of the current ads.
 */
public class ZAndroidSDK {
    private static List<AinAd> ads = new ArrayList<>();

    public static void init(Activity activity) {
    }

    public static void setAds(List<AinAd> list) {
        ads = new ArrayList<>(list);
    }

    public static void loadAds(String tag, AinCallback callback) {
        callback.onStart(tag);
        callback.onComplete(tag, new ArrayList<>(ads));
    }
}
