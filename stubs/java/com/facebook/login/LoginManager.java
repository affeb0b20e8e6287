package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager. logInWithReadPermissions starts the login screen
 * (SIGN_IN_ACTION) for a result, which the game activity hands to the CallbackManager given to
 * registerCallback: OK with the extra "player" (the name of the player who signed in) gives that
 * player a new current access token, "name|nonce"; CANCELED is a cancel; any other answer an error.
 */
public class LoginManager {
    public static final String SIGN_IN_ACTION = "com.facebook.login.SIGN_IN";
    public static final int REQUEST_CODE = 0xFACE;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, (resultCode, data) -> {
            String player = data == null ? null : data.getStringExtra("player");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(player)) {
                callback.onError(new FacebookException("Login failed: the login screen answered " + resultCode));
            } else {
                AccessToken token = new AccessToken(player + "|" + Long.toHexString(System.nanoTime()));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(SIGN_IN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
