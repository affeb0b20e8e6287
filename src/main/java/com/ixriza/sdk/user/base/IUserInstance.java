package com.ixriza.sdk.user.base;

import android.content.Intent;

import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * A login platform of the user system ("email", "facebook", "hikitsugi", ...), told by
 * UserInstanceManager of every login's progress.
 */
public interface IUserInstance {

    String getName();

    void onBeforeLogin();

    void onRemoteLoginSuccess(AccountInfo accountInfo);

    void onRemoteLoginFailed();

    void onRemoteVerifySessionIdFailed(String name);

    /**
     * The game activity's results, e.g. of a sign-in screen; only platforms that start one take
     * them.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
