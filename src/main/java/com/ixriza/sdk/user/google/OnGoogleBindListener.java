package com.ixriza.sdk.user.google;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

/**
 * The game's listener for binding the account to Google Play Games.
 */
public interface OnGoogleBindListener {

    void onBindSuccess(IxriZaUserInfo userInfo);

    void onBindFailed();
}
