// Stand-in for Twitter Kit's Twitter entry point (a sign-in service, not available here).
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /**
     * Throws IllegalStateException before initialize.
     */
    public static TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Twitter.initialize must be called first");
        }
        return config;
    }
}
