package com.ixriza.sdk.user.base;

/**
 * The answer of AbsEmailUserInstance.checkEmail, between onStart and onComplete.
 */
public interface CheckEmailCallback {

    void onStart();

    /**
     * passportcreated: the email has an account; projectExisted: it has one in this game;
     * validflag: a verify code is needed to use it.
     */
    void onSuccess(boolean passportcreated, boolean projectExisted, boolean validflag);

    void onComplete();
}
