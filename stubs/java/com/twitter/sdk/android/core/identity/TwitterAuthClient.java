package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for the Twitter kit's auth client. authorize starts the authorize screen
 * (AUTHORIZE_ACTION, for the app's consumer key) for a result, which the game activity hands to
 * onActivityResult: OK with the extra "player" (the name of the player who signed in) makes that
 * player's session active, with a new token "name|nonce" and secret; CANCELED fails with a
 * TwitterException, any other answer with a TwitterAuthException.
 */
public class TwitterAuthClient {
    public static final String AUTHORIZE_ACTION = "com.twitter.sdk.android.AUTHORIZE";
    public static final int REQUEST_CODE = 0x7717;

    private final TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();
    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(AUTHORIZE_ACTION)
                .putExtra("consumerKey", authConfig.getConsumerKey()), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        String player = data == null ? null : data.getStringExtra("player");
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorize canceled"));
        } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(player)) {
            callback.failure(new TwitterAuthException("Authorize failed: the screen answered " + resultCode));
        } else {
            String nonce = Long.toHexString(System.nanoTime());
            TwitterSession session = new TwitterSession(new TwitterAuthToken(player + "|" + nonce, "secret-" + nonce));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
    }
}
