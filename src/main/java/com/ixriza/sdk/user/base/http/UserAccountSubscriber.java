package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

/**
 * Receives an account request's answer: the account the server gives (onGetServerReturnedAccount)
 * becomes the logged-in one (updateAccount) and is handed to onParseAccountSuccess. An answer
 * without an account fails as a LocalError.
 */
public abstract class UserAccountSubscriber extends SdkHttpResultObserver {

    public UserAccountSubscriber() {
        super(true);
    }

    public UserAccountSubscriber(boolean showToast) {
        super(showToast);
    }

    @Override
    protected void onSuccess(String data) {
        AccountInfo account = onGetServerReturnedAccount(data);
        if (account == null) {
            onFailed(new ServerError("LocalError", "Server returned account info is null."));
            return;
        }
        onParseAccountSuccess(updateAccount(account));
    }

    protected AccountInfo onGetServerReturnedAccount(String responseJson) {
        return AccountInfo.parseAccountInfo(responseJson);
    }

    /**
     * Makes the answered account the logged-in one and, for a normal user, asks for its security
     * password status.
     */
    protected AccountInfo updateAccount(AccountInfo account) {
        AccountInfo updated = AccountManager.getInstance().updateAccount(account);
        if (updated.isNormalUser()) {
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer();
        }
        return updated;
    }

    protected abstract void onParseAccountSuccess(AccountInfo accountInfo);
}
