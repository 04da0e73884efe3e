package com.twitter.sdk.android.core;

import android.content.Context;

/** Stand-in for Twitter Kit's set-up: credentials, logger and debug flag. */
public class TwitterConfig {
    public TwitterAuthConfig twitterAuthConfig;
    public DefaultLogger logger;
    public boolean debug;

    public static class Builder {
        private final TwitterConfig config = new TwitterConfig();

        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            config.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            config.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return config;
        }
    }
}
