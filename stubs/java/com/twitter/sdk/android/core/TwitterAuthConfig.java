package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's app credentials; the authorize screen is asked for the consumer
 * key's app.
 */
public class TwitterAuthConfig {
    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
