// Stand-in for Twitter Kit (com.twitter.sdk.android.core): no Twitter app or server here.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize answers its callback on the main looper: the device's one Twitter user, with a token
 * and secret made from the consumer key and secret and a counter. It fails before
 * Twitter.initialize.
 */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 0x7417;
    private static final long USER_ID = 1001L;
    private static int tokenCount;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        final TwitterConfig config = Twitter.getConfig();
        final int n;
        synchronized (TwitterAuthClient.class) {
            n = ++tokenCount;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // Reports a missing initialize through the callback; Twitter Kit instead throws
            // IllegalStateException when the client is made.
            if (config == null) {
                callback.failure(new TwitterException("Twitter is not initialized"));
                return;
            }
            TwitterAuthConfig auth = config.twitterAuthConfig;
            TwitterAuthToken token = new TwitterAuthToken(auth.getConsumerKey() + ":" + USER_ID + ":" + n,
                    Integer.toHexString((auth.getConsumerSecret() + ":" + n).hashCode()));
            if (config.debug && config.logger != null) {
                config.logger.log(Log.DEBUG, "Twitter", "authorized user " + USER_ID);
            }
            callback.success(new Result<>(new TwitterSession(token, USER_ID, "twitter_user")));
        });
    }

    /**
     * A fixed code here; Twitter Kit takes it from the TwitterAuthConfig.
     */
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** The stand-in answers authorize directly, so no activity result is pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
