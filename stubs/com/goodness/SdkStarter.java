// Stand-in for the ad network's start-up helper: nothing to start.
package com.goodness;

import android.app.Activity;

/**
 * Starts the ad SDK's background work; the stand-in has none.
 */
public class SdkStarter {

    public static void start(Activity activity) {
    }
}
