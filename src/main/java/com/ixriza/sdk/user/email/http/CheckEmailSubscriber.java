package com.ixriza.sdk.user.email.http;

import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * Receives checkEmail's answer in AccountInfo's form (passportcreated, projectExisted, validflag).
 * It tells of the email asked about, not of the logged-in account, so it is not stored.
 */
public abstract class CheckEmailSubscriber extends UserAccountSubscriber {

    @Override
    protected AccountInfo updateAccount(AccountInfo account) {
        return account;
    }
}
