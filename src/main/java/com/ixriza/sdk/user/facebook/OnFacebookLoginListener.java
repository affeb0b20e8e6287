package com.ixriza.sdk.user.facebook;

/**
 * What a Facebook login tells its caller: the access token, or that the player cancelled or the
 * login failed. Cancel and error do nothing unless overridden.
 */
public abstract class OnFacebookLoginListener {

    public abstract void onLoginSuccess(String accessToken);

    public void onLoginCancel() {
    }

    public void onLoginError() {
    }
}
