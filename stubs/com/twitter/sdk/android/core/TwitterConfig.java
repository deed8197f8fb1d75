// Stand-in for Twitter Kit (com.twitter.sdk.android.core): no Twitter app or server here.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public final Logger logger;
    public final TwitterAuthConfig twitterAuthConfig;
    public final boolean debug;

    private TwitterConfig(Builder builder) {
        logger = builder.logger;
        twitterAuthConfig = builder.twitterAuthConfig;
        debug = builder.debug;
    }

    public static class Builder {
        private Logger logger;
        private TwitterAuthConfig twitterAuthConfig;
        private boolean debug;

        /**
         * The context is ignored; Twitter Kit's builder throws when it is null.
         */
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig twitterAuthConfig) {
            this.twitterAuthConfig = twitterAuthConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
