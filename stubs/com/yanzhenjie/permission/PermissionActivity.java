// Stand-in for the AndPermission runtime-permission library: the invisible activity that shows
// the system permission prompt for the pending request.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the system for the pending request's permissions, hands the answer to the request and
 * finishes.
 */
public class PermissionActivity extends Activity {
    static AndPermission.Request pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, pending.permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.Request request = pending;
        pending = null;
        request.onResult(grantResults);
        finish();
    }
}
