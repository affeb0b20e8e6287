package com.ixriza.sdk.user.facebook;

import com.facebook.AccessToken;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells whoever listens for the Facebook login state that it changed: a StatusChangedEvent,
 * posted on EventBus after each Facebook login and logout.
 */
public class FacebookDispatcher {
    private static final FacebookDispatcher instance = new FacebookDispatcher();

    /** Whether a Facebook session is open now. */
    public static class StatusChangedEvent {
        public final boolean loggedIn;

        StatusChangedEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    static FacebookDispatcher getInstance() {
        return instance;
    }

    void dispatchStatusChanged() {
        EventBus.getDefault().post(new StatusChangedEvent(AccessToken.getCurrentAccessToken() != null));
    }
}
