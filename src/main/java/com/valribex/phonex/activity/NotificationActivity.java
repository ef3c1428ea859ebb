/*
 * Inflates the hint layout and closes the activity when its root view is clicked; nothing is saved
 * or returned.
 */
package com.valribex.phonex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lockscreen.ios13.iphonex.notification.lockscreenios13.R;

/**
 * A see-through hint over the system's notification access screen telling the user to turn this
 * app on there; a tap closes it.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.notification_root).setOnClickListener(v -> finish());
    }
}
