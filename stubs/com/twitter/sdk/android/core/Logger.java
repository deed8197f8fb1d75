// Stand-in for Twitter Kit (com.twitter.sdk.android.core): no Twitter app or server here.
package com.twitter.sdk.android.core;

public interface Logger {
    void log(int priority, String tag, String message);
}
