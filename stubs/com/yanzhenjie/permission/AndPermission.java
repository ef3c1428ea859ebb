// Stand-in for the AndPermission runtime-permission library: builds a runtime permission request
// and reports the outcome to the granted or denied action.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point: {@code AndPermission.with(activity).permission(...).onGranted(...).onDenied(...).start()}.
 */
public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * One permission request. When every permission is already held, start() calls the granted
     * action at once; otherwise PermissionActivity asks the user and reports back through
     * onResult().
     */
    public static class Request {
        private final Activity activity;
        String[] permissions;
        private Action granted;
        private Action denied;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request onGranted(Action action) {
            granted = action;
            return this;
        }

        public Request onDenied(Action action) {
            denied = action;
            return this;
        }

        public void start() {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            }
            if (refused(results).isEmpty()) {
                granted.onAction(Arrays.asList(permissions));
                return;
            }
            PermissionActivity.pending = this;
            activity.startActivity(new Intent(activity, PermissionActivity.class));
        }

        /** Calls denied with the refused permissions if any was refused, else granted with all. */
        void onResult(int[] results) {
            List<String> refused = refused(results);
            if (refused.isEmpty()) {
                granted.onAction(Arrays.asList(permissions));
            } else {
                denied.onAction(refused);
            }
        }

        private List<String> refused(int[] results) {
            List<String> refused = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= results.length || results[i] != PackageManager.PERMISSION_GRANTED) {
                    refused.add(permissions[i]);
                }
            }
            return refused;
        }
    }
}
