// Stand-in for the IronSource SDK (com.ironsource): no mediation network here.
package com.ironsource.mediationsdk;

import android.app.Activity;

/**
 * Follows the host activity's lifecycle, as the real SDK needs to be told of it.
 */
public class IronSource {
    private static volatile Activity resumedActivity;

    private IronSource() {
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
