package com.facebook;

/**
 * Stand-in for the Facebook SDK's authorization exception: the login screen refused the app.
 */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
