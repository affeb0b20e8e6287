package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's core: the app's credentials from Twitter.initialize, and the
 * session manager of the signed-in player.
 */
public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    /** Throws when Twitter.initialize has not run, as nothing of the kit works before it. */
    public TwitterAuthConfig getAuthConfig() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Must initialize Twitter before using it");
        }
        return Twitter.config.authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
