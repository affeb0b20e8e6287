package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the token of the player signed in through the
 * LoginManager stand-in, the current one kept until logOut.
 */
public class AccessToken {
    private static volatile AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
