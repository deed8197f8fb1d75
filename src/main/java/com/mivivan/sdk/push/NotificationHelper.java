/*
 * request asks for the permission on each call while it is missing. The activity must pass its
 * permission result to onRequestPermissionsResult, which only logs the outcome.
 */
package com.mivivan.sdk.push;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mivivan.sdk.utils.LogUtils;

/**
 * Asks for the notification permission (API 33+), which the exit box offers in its notification mode.
 */
public class NotificationHelper {
    private static final String TAG = "reeaheavr";
    /**
     * Must match in onRequestPermissionsResult, which ignores results for any other code.
     */
    public static final int REQUEST_CODE = 10086;

    private static NotificationHelper instance;

    private NotificationHelper() {
    }

    /**
     * Created on first use; synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public void request(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as not granted.
        boolean granted = grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        LogUtils.logInfo(TAG, "notification permission granted: " + granted);
    }
}
