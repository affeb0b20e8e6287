package com.ixriza.sdk.user.base;

/**
 * The steps of one account request, for a screen or caller to follow: onStart, then onSuccess or
 * onFailed, then onComplete. Each step does nothing unless overridden.
 */
public class UserApiActionCallback {

    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailed() {
    }

    public void onComplete() {
    }
}
