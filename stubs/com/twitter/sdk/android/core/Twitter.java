// Stand-in for Twitter Kit (com.twitter.sdk.android.core): no Twitter app or server here.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** The config given to initialize, or null before it. */
    public static TwitterConfig getConfig() {
        return config;
    }
}
