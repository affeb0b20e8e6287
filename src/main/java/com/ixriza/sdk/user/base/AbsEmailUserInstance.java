package com.ixriza.sdk.user.base;

import android.app.Activity;

import com.ixriza.sdk.user.base.model.AccountInfo;

/**
 * The email platform ("email") as the screens reach it through UserInstanceManager: the account
 * calls, and the auto-login session and email list each device keeps of its email accounts.
 */
public abstract class AbsEmailUserInstance extends AbstractUserInstance {

    public abstract void loginWithEmail(Activity activity, String username, String password, UserApiActionCallback userApiActionCallback);

    /** code: the verify code sent to the email (sendVerifyCodeToEmailV5); may be empty. */
    public abstract void registerWithEmail(Activity activity, String username, String password, String code, UserApiActionCallback userApiActionCallback);

    /** Sends the logged-in user a link that confirms the email. */
    public abstract void verifyEmail(Activity activity, String email, UserApiActionCallback userApiActionCallback);

    public abstract void checkEmail(Activity activity, String email, CheckEmailCallback checkEmailCallback);

    public abstract void modifyEmailPassword(Activity activity, String oldPwd, String newPwd, UserApiActionCallback userApiActionCallback);

    /** opttype: what the code is for, e.g. binding ("passport_bind") or a reset ("reset_pwd"). */
    public abstract void sendVerifyCodeToEmailV5(Activity activity, String email, String opttype, UserApiActionCallback userApiActionCallback);

    /** Binds the email and password to the logged-in user. */
    public abstract void bindWithEmail(Activity activity, String email, String pwd, String code, UserApiActionCallback userApiActionCallback);

    public abstract void resetEmailPassword(Activity activity, String email, String code, String pwd, UserApiActionCallback userApiActionCallback);

    /** The saved session of the email, "userId" + "IxriZa" + "sessionId"; null or "" for none. */
    public abstract String getEmailAutoLoginSession(String email);

    public abstract void saveEmailAutoLoginSession(AccountInfo accountInfo);

    public abstract void removeEmailAutoLoginSession(String email);

    /** The emails logged in on this device, as stored. */
    public abstract String getEmailListInfo();

    public abstract void saveEmailList(String emailList);
}
