package com.ixriza.sdk.user.google;

/**
 * The game's listener for a login with Google Play Games.
 */
public interface OnGoogleLoginListener {

    void onLoginSuccess();
}
