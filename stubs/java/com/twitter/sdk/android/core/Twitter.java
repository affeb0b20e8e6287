package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's entry: keeps the configuration the app initialises it with.
 */
public class Twitter {
    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
