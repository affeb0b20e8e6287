/*
 * Base class for user instances: reportLogin and reportRegister forward to ReportProvider, and the
 * four login-lifecycle callbacks are empty. Subclasses override only the hooks they need.
 * handleReloadGame records the last login platform and login type before LoginManager reloads the
 * game.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.user.base.model.AccountInfo;

public abstract class AbstractUserInstance implements IUserInstance {
    public void reportLogin() {
        ReportProvider.reportLogin();
    }

    public void reportRegister() {
        ReportProvider.reportRegister();
    }

    /**
     * The name "hikitsugi" is excluded from saveLastLoginPlatform, so that instance leaves the
     * previously stored platform in place. Both saves happen before handleGameReload so the stored
     * values are already written when the reload starts.
     */
    public void handleReloadGame() {
        if (!TextUtils.equals(getName(), "hikitsugi")) {
            AccountManager.getInstance().saveLastLoginPlatform(getName());
        }
        saveLoginType();
        LoginManager.getInstance().handleGameReload();
    }

    /**
     * Subclasses may override this to store a different type; the default stores "passport".
     */
    protected void saveLoginType() {
        LoginManager.getInstance().saveLastLoginType("passport");
    }

    @Override
    public void onBeforeLogin() {

    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {

    }

    @Override
    public void onRemoteLoginFailed() {

    }

    @Override
    public void onRemoteVerifySessionIdFailed(String name) {

    }

}
