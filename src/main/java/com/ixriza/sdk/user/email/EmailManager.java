/*
 * Carries out the email-account operations: login, registration, binding, email verification,
 * existence checks, password change and reset, and sending verification codes. Each operation
 * builds a parameter map inside an IAsyncObservableGenerator, runs it through IxriZaHttp, and
 * handles the reply in an anonymous subscriber. Every one of those subscribers forwards start and
 * completion to the caller's optional callback. Login, registration and binding also store an
 * auto-login session and update the saved user list on success. Sessions and the user list share
 * one preferences file, keyed by account name or by a fixed list key. The show methods open UI
 * screens for the given activity through RouteUtil.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AbsEmailUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.CheckEmailCallback;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;
import com.ixriza.sdk.user.base.util.PwdUtil;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.email.emaillist.UserListManager;
import com.ixriza.sdk.user.email.http.CheckEmailSubscriber;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class EmailManager extends AbsEmailUserInstance {

    /**
     * Declared volatile so that a thread seeing a non-null value in getInstance's first, unlocked
     * check also sees a fully constructed instance.
     */
    private static volatile EmailManager instance = null;
    /**
     * Name of the single preferences file that holds both the per-account sessions and the user
     * list.
     */
    private static final String SP_NAME = "SdkEmail";
    /**
     * Fixed key for the user-list string, kept in the same file where sessions are keyed by
     * account name.
     */
    private static final String SP_KEY_USER_LIST = "UserList";

    private SharedPrefUtil sharedPrefUtil;

    /**
     * These are opttype values for sendVerifyCodeToEmailV5: this one is for binding, and the next
     * is for password reset.
     */
    public static final String CODE_TYPE_BIND = "passport_bind";
    public static final String CODE_TYPE_RESET = "reset_pwd";

    /**
     * Monitor taken only by the creation block in getInstance.
     */
    private static final Object lock = new Object();

    /**
     * Reads the application context when first created, so IxriZaCore has to be initialized before
     * the first getInstance call.
     */
    private EmailManager() {
        this.sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);
    }

    @Override
    public String getName() {
        return "email";
    }

    /**
     * Double-checked locking. After creation, the outer check skips the lock. The inner check
     * stops two threads that both saw null from each building an instance.
     */
    public static EmailManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EmailManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void loginWithEmail(final Activity activity, final String username, final String password, final UserApiActionCallback userApiActionCallback) {
        // The request map is built inside generateObservable. The password is encrypted by PwdUtil
        // before it goes into the body, and identifytype "email" tells the base login endpoint how
        // to read name.
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("name", username);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                params.put("identifytype", "email");
                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // The success order is: report the login, store the session and the list entry,
                // show a toast, notify the caller, then reload the game. The caller's onSuccess
                // therefore runs before handleReloadGame.
                reportLogin();

                // 保存账号session
                saveEmailAutoLoginSession(accountInfo);
                // Records the returned name and user id in the saved email list, updating a
                // matching entry or adding a new one.
                UserListManager.updateByEmailOrAdd(accountInfo.getName(), accountInfo.getUserId());

                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);

                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }

                handleReloadGame();
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }

            // Within this class, only login passes failures on to the callback's onFailed. The
            // other operations give the caller onComplete without an onFailed call.
            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onFailed();
                }
            }
        });
    }

    @Override
    public void registerWithEmail(final Activity activity, final String username, final String password, final String code, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("name", username);
                params.put("password", PwdUtil.encryptSDKPwd(password));
                params.put("identifytype", "email");
                // emailvc is added only when the code is non-empty. A null or empty code therefore
                // leaves the field out of the registration request entirely.
                if (!TextUtils.isEmpty(code)) {
                    params.put("emailvc", code);
                }
                return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // Follows the same success sequence as login, but reports a registration and shows
                // the registration toast.
                reportRegister();

                // 保存账号session
                saveEmailAutoLoginSession(accountInfo);
                UserListManager.updateByEmailOrAdd(accountInfo.getName(), accountInfo.getUserId());

                ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);

                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
                handleReloadGame();
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    @Override
    public void verifyEmail(final Activity activity, final String email, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                // Targets the logged-in user's id. The language sent is the game's current
                // language string, not a device setting.
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("email", email);
                params.put("language", IxriZaCore.getGameLanguageStr());

                // The security-password token is included only when the user has that feature
                // enabled. Server id, VIP level and player name are sent in every case.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                params.put("playername", IxriZaCore.getGamePlayerName());
                return UserEmailApiServiceFactory.getUserEmailApiService().verify(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            // The response data is only logged. The callback receives onSuccess with no payload.
            @Override
            protected void onSuccess(String data) {
                LogUtil.e("verifyEmail:" + data);
                if (userApiActionCallback != null) {
                    LogUtil.e("verifyEmail:" + data);
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            // Returns false for every error code, including BUSINESS_EMAIL_BINDED. The session
            // check below is an extra step, not a replacement for the observer's own error
            // handling.
            @Override
            protected boolean handleServerError(String errorCode, String errorMessage) {
                // Email already bound elsewhere: re-verify the current session
                if ("BUSINESS_EMAIL_BINDED".equals(errorCode)) {
                    // With no logged-in account, empty strings are passed for name, user id and
                    // session id. The two false flags and the null callback go to verifySessionId
                    // as shown.
                    AccountInfo accountInfo = AccountManager.getInstance().getLoginedAccount();
                    LoginManager.getInstance().verifySessionId(activity, accountInfo == null ? "" : accountInfo.getName(),
                            accountInfo == null ? "" : accountInfo.getUserId(),
                            accountInfo == null ? "" : accountInfo.getSessionId(), false, false, null);
                }
                return false;
            }
        });
    }

    @Override
    public void checkEmail(final Activity activity, final String email, final CheckEmailCallback checkEmailCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                // Only the email is sent, so this request does not depend on the current user id.
                params.put("email", email);
                return UserEmailApiServiceFactory.getUserEmailApiService().checkEmail(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new CheckEmailSubscriber() {
            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (checkEmailCallback != null) {
                    checkEmailCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (checkEmailCallback != null){
                    checkEmailCallback.onComplete();
                }
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                if (checkEmailCallback != null) {
                    // The parsed account's three flags go straight to the callback: whether a
                    // passport was created, whether the project exists, and the valid flag.
                    checkEmailCallback.onSuccess(accountInfo.isPassportcreated(), accountInfo.isProjectExisted(), accountInfo.isValidflag());
                }
            }
        });
    }

    @Override
    public void modifyEmailPassword(Activity activity, final String oldPwd, final String newPwd, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                // The current user id picks the account. The old and new passwords are both
                // encrypted with the same PwdUtil call, so the server can compare them in that
                // form.
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("oldpassword", PwdUtil.encryptSDKPwd(oldPwd));
                params.put("password", PwdUtil.encryptSDKPwd(newPwd));
                return UserEmailApiServiceFactory.getUserEmailApiService().modifyPassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // The stored session is rewritten only if one already exists under the returned
                // account name. An account that never saved auto-login does not gain one by
                // changing its password.
                String autoLoginSession = getEmailAutoLoginSession(accountInfo.getName());
                if (!TextUtils.isEmpty(autoLoginSession)) {
                    saveEmailAutoLoginSession(accountInfo);
                }
                ToastUtil.showToastShort(activity, R.string.sdk_password_changed_successfully_message);

                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }

                // After the caller's callback, the global user listener, if one is registered, is
                // told the password changed and receives the current user info.
                OnUserCallbackListener userCallbackListener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                if (userCallbackListener != null) {
                    userCallbackListener.onUserInfoChanged(OnUserCallbackListener.USER_INFO_CHANGED_STATUS_CODE_PASSWORD_CHANGED, AccountManager.getInstance().getIxriZaUserInfo());
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    /**
     * 发送邮箱验证码
     *
     * @param activity activity
     * @param email    输入的邮箱号码
     * @param opttype  请求类型，用于区分不同请求类型，请根据调用场景
     */
    @Override
    public void sendVerifyCodeToEmailV5(final Activity activity, final String email, final String opttype, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                // The email travels as identifyid. opttype selects the code's purpose, for example
                // CODE_TYPE_BIND or CODE_TYPE_RESET.
                params.put("identifyid", email);
                params.put("opttype", opttype);
                return UserBaseApiServiceFactory.getUserBaseApiService().getEmailVc(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null){
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null){
                    userApiActionCallback.onComplete();
                }
            }

        });
    }

    @Override
    public void bindWithEmail(final Activity activity, final String email, final String pwd, final String code, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                // Attaches the email name and encrypted password to the currently logged-in user
                // id. The optional verification code and security-token rules are the same as in
                // registration and verifyEmail.
                params.put("identifytype", "email");
                params.put("userid", AccountManager.getInstance().getUserId());
                params.put("name", email);
                params.put("password", PwdUtil.encryptSDKPwd(pwd));
                if (!TextUtils.isEmpty(code)) {
                    params.put("emailvc", code);
                }
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    params.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                params.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                params.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

                return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // 保存账号session
                saveEmailAutoLoginSession(accountInfo);
                // The same session and user-list updates as after login, so the newly bound email
                // can be used for auto-login afterwards.
                UserListManager.updateByEmailOrAdd(accountInfo.getName(), accountInfo.getUserId());
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }

                // Bound listeners hear about the binding only after the caller's onSuccess, with
                // EMAIL as the platform.
                UserCallbackManager.getInstance().onUserBound(IxriZaAccountPlatform.EMAIL);
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null){
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null){
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    @Override
    public void resetEmailPassword(Activity activity, final String email, final String code, final String pwd, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> params = new HashMap<>();
                params.put("email", email);
                // Unlike registration and binding, emailvc is put into the map unconditionally,
                // even when the code is empty.
                params.put("emailvc", code);
                params.put("password", PwdUtil.encryptSDKPwd(pwd));
                return UserEmailApiServiceFactory.getUserEmailApiService().resetPassword(SdkRequestBodyFactory.createRequestBody(params));
            }
        }, new SdkHttpResultObserver() {
            @Override
            protected void onSuccess(String data) {
                // The logged-in account takes the new session id only in one case. The response
                // must parse to an account whose email equals the logged-in account's email, and
                // it must carry a non-empty session id. Otherwise the logged-in account is left as
                // it was.
                AccountInfo accountInfo = AccountInfo.parseAccountInfo(data);
                if (accountInfo != null) {
                    AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
                    if (loginedAccount != null && TextUtils.equals(loginedAccount.getEmail(), accountInfo.getEmail()) && !TextUtils.isEmpty(accountInfo.getSessionId())) {
                        loginedAccount.setSessionId(accountInfo.getSessionId());
                        AccountManager.getInstance().updateAccount(loginedAccount);
                    }
                }
                ToastUtil.showToastShort(activity, R.string.sdk_password_reset_successfully_message);
                // The saved auto-login session for the reset email is removed on every success,
                // whether or not that email belonged to the logged-in account.
                removeEmailAutoLoginSession(email);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }

                // getIdentifier returns 0 when no id resource named isNewUC exists in the app's
                // package. A positive result therefore means the host app defines it.
                boolean isNewUC = activity.getResources().getIdentifier("isNewUC", "id", activity.getPackageName()) > 0;
                // The login screen is opened only when nobody is logged in and that resource is
                // absent.
                if (AccountManager.getInstance().getLoginedAccount() == null && !isNewUC) {
                    showLoginEmailDialog(activity, false);
                }
            }

            @Override
            protected void doOnStart() {
                super.doOnStart();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onStart();
                }
            }

            @Override
            protected void doOnComplete() {
                super.doOnComplete();
                if (userApiActionCallback != null) {
                    userApiActionCallback.onComplete();
                }
            }
        });
    }

    @Override
    public String getEmailAutoLoginSession(String email) {
        if (TextUtils.isEmpty(email)) {
            return null;
        }

        return sharedPrefUtil.getString(email);
    }

    /**
     * A null account is ignored. The value joins the user id and session with "IxriZa" as
     * separator. For example, uid "123" and sid "abc" are stored as "123OneMTabc" under the
     * account name.
     */
    @Override
    public void saveEmailAutoLoginSession(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        String email = accountInfo.getName();
        String uid = accountInfo.getUserId();
        String sid = accountInfo.getSessionId();
        // For uid "123" and sid "abc" the stored string is "123IxriZaabc". A null uid or sid is
        // concatenated as the text "null".
        sharedPrefUtil.putString(email, uid + "IxriZa" + sid);
    }

    @Override
    public void removeEmailAutoLoginSession(String email) {
        // A null or empty email is ignored, so nothing is removed.
        if (TextUtils.isEmpty(email)) {
            return;
        }
        sharedPrefUtil.remove(email);
    }

    @Override
    public String getEmailListInfo() {
        // The whole list is a single string under SP_KEY_USER_LIST. Its format is whatever
        // saveEmailList was last given.
        return sharedPrefUtil.getString(SP_KEY_USER_LIST);
    }

    @Override
    public void saveEmailList(String emailList) {
        sharedPrefUtil.putString(SP_KEY_USER_LIST, emailList);
    }

    @Override
    public void onRemoteVerifySessionIdFailed(String email) {
        // When the server rejects a stored session, the session saved for that email is dropped so
        // it is not offered again.
        removeEmailAutoLoginSession(email);
    }

    public void showVerifyEmailDialog(Activity activity) {
        // Each show method opens a RouteUtil screen with true as the last argument. Only
        // showResetPwdDialog passes a bundle.
        RouteUtil.open(activity, RouteUtil.VERIFY_EMAIL_FRAGMENT, null, true);
    }

    public void showBindEmailDialog(Activity activity) {
        RouteUtil.open(activity, RouteUtil.BIND_EMAIL_STEP_ONE_FRAGMENT, null, true);
    }

    public void showModifyEmailPwdDialog(Activity activity) {
        RouteUtil.open(activity, RouteUtil.EMAIL_MODIFY_PWD_FRAGMENT, null, true);
    }

    public void showResetPwdDialog(Activity activity, String email) {
        Bundle bundle = new Bundle();
        // The reset screen reads the prefilled address from the "email" key.
        bundle.putString("email", email);
        RouteUtil.open(activity, RouteUtil.EMAIL_RESET_PWD_ONE_FRAGMENT, bundle, true);
    }

    public void showStartNewGameDialog(Activity activity) {
        RouteUtil.open(activity, RouteUtil.REGISTER_STEP_ONE_FRAGMENT, null, true);
    }

    // Switching account and logging in share the login screen.
    public void showSwitchEmailDialog(Activity activity) {
        RouteUtil.open(activity, RouteUtil.LOGIN_FRAGMENT, null, true);
    }

    public void showLoginEmailDialog(Activity activity, boolean fromUserSwitch) {
        // Opens the same LOGIN_FRAGMENT route with no bundle, whatever fromUserSwitch is.
        RouteUtil.open(activity, RouteUtil.LOGIN_FRAGMENT, null, true);
    }
}
