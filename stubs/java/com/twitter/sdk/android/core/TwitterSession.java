package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's session: the signed-in player's token.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
