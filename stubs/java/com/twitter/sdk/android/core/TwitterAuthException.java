package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's authorization exception: the authorize screen refused the app.
 */
public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
