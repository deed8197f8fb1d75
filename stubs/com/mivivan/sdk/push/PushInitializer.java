// Stand-in for the push service's start-up: no push service here.
package com.mivivan.sdk.push;

import android.app.Activity;
import android.util.Log;

/**
 * Starts nothing: there is no push server. It only notes, once per activity, that the service would start.
 */
public class PushInitializer {
    private static Activity started;

    private PushInitializer() {
    }

    public static synchronized void init(Activity activity) {
        if (activity != null && activity != started) {
            started = activity;
            Log.i("PushInitializer", "push service stand-in started for " + activity.getClass().getName());
        }
    }
}
