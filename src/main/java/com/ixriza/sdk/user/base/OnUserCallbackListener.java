/*
 * Callbacks the game registers to hear account outcomes; LoginManager calls login success with
 * user info, login failure, and reload after releasing game state.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

public interface OnUserCallbackListener {

    int USER_INFO_CHANGED_STATUS_CODE_PASSWORD_CHANGED = 1;

    void onUserBound(int platform);

    void onUserLoginSuccess(IxriZaUserInfo ixriZaUserInfo);

    void onUserLoginFailed();

    void onUserReload();

    void onUserInfoChanged(int code, IxriZaUserInfo ixriZaUserInfo);

    void onHikitsugiLoginFailed(int code, String message);
}
