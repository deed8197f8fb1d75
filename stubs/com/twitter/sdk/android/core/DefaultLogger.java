// Stand-in for Twitter Kit (com.twitter.sdk.android.core): no Twitter app or server here.
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Writes to the Android log the messages at or above its level.
 */
public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= logLevel) {
            Log.println(priority, tag, message);
        }
    }
}
