package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter kit's session manager: the active session, set by a sign-in.
 */
public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
