/*
 * Drives SDK login and session checks against the user server. login() tries a device-based
 * auto-login unless a stored business-error flag is set, in which case it opens the third-party
 * login screen; loginWithChannel() logs in with a channel code and channel user. Both build their
 * request bodies lazily inside IxriZaHttp generators. On success both go through
 * handleRemoteLoginSuccess, which reports events, posts a UserLoginedEvent, updates
 * UserInstanceManager and notifies the registered OnUserCallbackListener. When the request fails
 * they fall back to a matching account cached in preferences. sync() and verifySessionId() query
 * the server for an existing user and relay progress to an optional UserApiActionCallback.
 */
package com.ixriza.sdk.user.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.provider.EntryProvider;
import com.ixriza.sdk.core.provider.ReportProvider;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.widget.TipDialog;
import com.ixriza.sdk.user.ui.UCCommonHintDialog;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;

public class LoginManager {

    /**
     * Preference key for the last login type, written only by saveLastLoginType and read only by
     * getLastLoginType.
     */
    private static final String SP_KEY = "lastLoginType";

    /**
     * Name of the preferences file behind sharedPrefUtil; it is public, so other classes can open
     * the same file.
     */
    public static final String SP_NAME = "SdkLoginInfo";
    /**
     * Guest-registration flag. It is false until the first reported login, which also reports a
     * register event and then sets it true; reset() clears it again.
     */
    public static final String SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT = "HasRegisteredGuestAccount";
    public static final String SP_PASSPORT = "passport";
    public static final String SP_HIKITSUGI = "hikitsugi";


    /**
     * This is built when the singleton is created, so IxriZaCore must already have an application
     * context the first time getInstance() is called.
     */
    private SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(), SP_NAME);

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialised, which happens
     * on the first getInstance() call, and the JVM runs that initialisation once even under
     * concurrent calls.
     */
    private static class SingletonHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    private LoginManager() {

    }

    public static LoginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null activity fails at once, because the request needs its application context and the
     * failure dialog needs the activity itself.
     */
    public void login(final Activity activity) {
        if (activity == null) {
            OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (listener != null) {
                listener.onUserLoginFailed();
            }
            return;
        }
        try {
            // Runs before both branches, so UserInstanceManager is told a login has started
            // whether auto-login or the third-party screen follows.
            UserInstanceManager.getInstance().onBeforeLogin();

            //execute auto login when .v3.LoginBusinessError is false.
            if (!AccountManager.getInstance().getV3LoginBusinessError()) {
                // Read before the request starts, so the failure callbacks work with the account
                // as it was stored when login began.
                final AccountInfo lastAccountInSp = AccountManager.getInstance().getAccountFromSp();
                IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        // The generator runs when IxriZaHttp subscribes, so the device identifiers
                        // are read at request time, not when login() is called.
                        Context context = activity.getApplicationContext();
                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("imei", DeviceUtil.getImei(context));
                        requestMap.put("mac", DeviceUtil.getMacAddress(context));
                        requestMap.put("sn", DeviceUtil.getSerialNumber(context));
                        requestMap.put("androidid", DeviceUtil.getAndroidId(context));
                        return UserBaseApiServiceFactory.getUserBaseApiService().autoLogin(SdkRequestBodyFactory.createRequestBody(requestMap));
                    }
                }, new UserAccountSubscriber(false) {
                    @Override
                    protected void onParseAccountSuccess(AccountInfo account) {
                        // A successful auto-login counts as a reported login, and as a register
                        // event too if the guest flag is still false.
                        handleRemoteLoginSuccess(account, true);

                    }

                    @Override
                    protected boolean handleNetworkUnavailableError(Throwable e) {
                        return false;
                    }

                    @Override
                    protected boolean handleServerError(String stateCode, String stateMessage) {
                        // These two codes return false without setting the business-error flag or
                        // showing a dialog. Every other code is treated as a business error and
                        // returns true.
                        if (TextUtils.equals(stateCode, "UNKNOW_ERROR") || TextUtils.equals(stateCode, "LocalError")) {
                            return false;
                        }
                        // Once this flag is saved, later login() calls skip auto-login and open
                        // the third-party login screen.
                        AccountManager.getInstance().saveV3LoginBusinessError(true);
                        if (lastAccountInSp != null) {
                            // The cached account is kept but marked unable to auto-login, and the
                            // change is written back to preferences before UserInstanceManager is
                            // told the session failed.
                            lastAccountInSp.setCanAutoLogin(false);
                            AccountManager.getInstance().saveAccountToSp(lastAccountInSp);
                            handleRemoteVerifySessionIdFailed(lastAccountInSp.getName());
                        }
                        // The dialog is non-cancelable and its button calls handleGameReload; an
                        // empty stateMessage falls back to the login-failed string.
                        showDialog(activity, stateMessage, R.string.sdk_hint_login_failed);
                        return true;
                    }


                    @Override
                    public void onFailed(Throwable e) {
                        // Offline fallback: a cached account with a non-empty session id is set as
                        // logged in and treated as a success with needReportEvent false, so no
                        // login or register event is reported.
                        if (lastAccountInSp != null && !TextUtils.isEmpty(lastAccountInSp.getSessionId())) {
                            AccountManager.getInstance().setLoginedAccount(lastAccountInSp);
                            handleRemoteLoginSuccess(lastAccountInSp, false);

                        } else {
                            // With no usable cache the flag is set and a dialog is shown. The game
                            // learns of the failure through the dialog's reload path, not through
                            // onUserLoginFailed.
                            AccountManager.getInstance().saveV3LoginBusinessError(true);
                            showDialog(activity, IxriZaCore.getApplicationContext().getString(R.string.sdk_hint_login_failed), R.string.sdk_hint_login_failed);

                            UserInstanceManager.getInstance().onRemoteLoginFailed();
                        }
                    }


                });
            } else {

                //login by v3
                EntryProvider.openThirdPartyLoginActivity(false);


            }
        } catch (Throwable t) {
            // Any throwable raised while starting the request is logged and turned into
            // onUserLoginFailed, so the game always gets an outcome from a failed start.
            IxriZaLogger.logError(t);
            OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (listener != null) {
                listener.onUserLoginFailed();
            }
        }

    }


    /**
     * Order matters: reports are sent first, then the event is posted and UserInstanceManager is
     * updated, then the listener is called. Example: on a fresh install the first reported login
     * sends reportLogin and reportRegister and sets the flag; the next reported login sends only
     * reportLogin.
     */
    public void handleRemoteLoginSuccess(AccountInfo account, boolean needReportEvent) {
        if (needReportEvent) {
            ReportProvider.reportLogin();
            if (!sharedPrefUtil.getBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT)) {
                ReportProvider.reportRegister();
                sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, true);
            }
        }
        // account must not be null, because its user id and session id are read directly here.
        EventBus.getDefault().post(new UserLoginedEvent(account.getUserId(), account.getSessionId()));
        UserInstanceManager.getInstance().onRemoteLoginSuccess(account);
        OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
        if (listener != null) {
            // The listener gets user info from AccountManager, not from the account argument. That
            // is why the fallback paths call setLoginedAccount before coming here.
            listener.onUserLoginSuccess(AccountManager.getInstance().getIxriZaUserInfo());
        }
    }

    /**
     * Passes the account name, or the email in verifySessionId, on to UserInstanceManager.
     */
    public void handleRemoteVerifySessionIdFailed(String name) {
        UserInstanceManager.getInstance().onRemoteVerifySessionIdFailed(name);
    }

    /**
     * The reload does something only when a listener is registered. Core resources and game user
     * info are cleared before onUserReload, so the game reloads from a clean state.
     */
    public void handleGameReload() {
        OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
        if (listener != null) {
            IxriZaCore.release();
            IxriZaCore.clearGameUserInfo();
            listener.onUserReload();
        }
    }


    /**
     * All three arguments are required; a null activity or an empty channel code or user fails at
     * once through the listener.
     */
    public void loginWithChannel(final Activity activity, final String channelCode, final String channelUser) {
        if (activity == null || TextUtils.isEmpty(channelCode) || TextUtils.isEmpty(channelUser)) {
            OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (listener != null) {
                listener.onUserLoginFailed();
            }
            return;
        }
        try {
            UserInstanceManager.getInstance().onBeforeLogin();
            IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
                @Override
                public Observable<SdkHttpResult> generateObservable() {
                    Context context = activity.getApplicationContext();
                    Map<String, Object> requestMap = new HashMap<>();
                    // The channel pair is sent with the device identifiers, so the server can
                    // match an existing user for this channel.
                    requestMap.put("channelcode", channelCode);
                    requestMap.put("channeluser", channelUser);
                    requestMap.put("imei", DeviceUtil.getImei(context));
                    requestMap.put("mac", DeviceUtil.getMacAddress(context));
                    requestMap.put("sn", DeviceUtil.getSerialNumber(context));
                    return UserBaseApiServiceFactory.getUserBaseApiService().loginWithChannel(SdkRequestBodyFactory.createRequestBody(requestMap));
                }
            }, new UserAccountSubscriber(false) {
                @Override
                protected void onParseAccountSuccess(AccountInfo account) {
                    // Saving the channel pair together with the new user id is what lets onFailed
                    // later decide whether the cached account belongs to this channel.
                    AccountManager.getInstance().saveChannelInfo(account.getUserId(), channelCode, channelUser);
                    handleRemoteLoginSuccess(account, true);
                }

                @Override
                public void onFailed(Throwable e) {
                    // Fallback needs a cached channel pair equal to the requested one, and a
                    // cached account whose user id matches the user id saved with that pair.
                    // Example: a request for ("c1","u1") with cached info ("c1","u1","42")
                    // succeeds offline if the cached account's id is "42", and fails if it is
                    // "43".
                    ChannelInfo info = AccountManager.getInstance().getChannelInfoFromSp();
                    AccountInfo cacheAccount = AccountManager.getInstance().getAccountFromSp();
                    boolean refreshSuccess = false;
                    if (info != null && cacheAccount != null) {
                        String cacheChannelCode = info.getChannelCode();
                        String cacheChannelUser = info.getChannelUser();
                        if (channelCode.equals(cacheChannelCode) && channelUser.equals(cacheChannelUser)) {
                            String infoUserId = info.getUserId();
                            if (!TextUtils.isEmpty(infoUserId) && infoUserId.equals(cacheAccount.getUserId())) {
                                refreshSuccess = true;

                                AccountManager.getInstance().setLoginedAccount(cacheAccount);
                                handleRemoteLoginSuccess(cacheAccount, false);
                            }
                        }
                    }
                    // Any mismatch or missing cache ends in onRemoteLoginFailed and
                    // onUserLoginFailed, with no dialog.
                    if (!refreshSuccess) {
                        UserInstanceManager.getInstance().onRemoteLoginFailed();
                        OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                        if (listener != null) {
                            listener.onUserLoginFailed();
                        }
                    }
                }

                @Override
                protected boolean handleNetworkUnavailableError(Throwable e) {
                    return false;
                }

                @Override
                protected boolean handleServerError(String stateCode, String stateMessage) {
                    // Unlike login(), a server error here shows no dialog, sets no flag and uses
                    // no cache fallback; it fails the login and returns true.
                    UserInstanceManager.getInstance().onRemoteLoginFailed();
                    OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
                    if (listener != null) {
                        listener.onUserLoginFailed();
                    }
                    return true;
                }

            });
        } catch (Throwable t) {
            IxriZaLogger.logError(t);
            OnUserCallbackListener listener = UserCallbackManager.getInstance().getOnUserCallbackListener();
            if (listener != null) {
                listener.onUserLoginFailed();
            }
        }
    }

    /**
     * Posts the user id and reports the outcome through the optional callback: onStart and
     * onComplete follow the subscriber's lifecycle, onSuccess follows a parsed account, and
     * onFailed follows after the base failure handling. Nothing about the logged-in state changes
     * here.
     */
    public void sync(final String userId, final UserApiActionCallback userApiActionCallback) {
        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> requestMap = new HashMap<>();
                requestMap.put("userid", userId);
                return UserBaseApiServiceFactory.getUserBaseApiService().sync(SdkRequestBodyFactory.createRequestBody(requestMap));
            }
        }, new UserAccountSubscriber(false) {
            @Override
            protected void onFailed(Throwable t) {
                super.onFailed(t);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onFailed();
                }
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo account) {
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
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

            @Override
            protected AccountInfo onGetServerReturnedAccount(String responseJson) {
                // A parsed account whose user id is empty is replaced by null.
                AccountInfo account = AccountInfo.parseAccountInfo(responseJson);
                if (account != null) {
                    if (TextUtils.isEmpty(account.getUserId())) {
                        account = null;
                    }
                }
                return account;
            }
        });
    }

    /**
     * The session id goes into the request through createRequestBodyWithSessionId. showToast is
     * passed to the subscriber and also decides later whether an expiry dialog is shown.
     */
    public void verifySessionId(final Activity activity, final String email, final String userId, final String sessionId, final boolean showToast,
                                final boolean needReportLogin, final UserApiActionCallback userApiActionCallback) {

        // An empty session id only logs and returns, so no callback method runs, not even onStart
        // or onFailed.
        if (TextUtils.isEmpty(sessionId)) {
            LogUtil.d("SessionId不能为空！");
            return;
        }

        IxriZaHttp.execute(new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("userid", userId);
                return UserBaseApiServiceFactory.getUserBaseApiService().getInfo(UserBaseApiServiceFactory.createRequestBodyWithSessionId(dataMap, sessionId));
            }
        }, new UserAccountSubscriber(showToast) {

            @Override
            public void onFailed(Throwable t) {
                super.onFailed(t);
                if (userApiActionCallback != null) {
                    userApiActionCallback.onFailed();
                }
                UserInstanceManager.getInstance().onRemoteLoginFailed();
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo account) {
                if (needReportLogin) {
                    ReportProvider.reportLogin();
                }
                if (userApiActionCallback != null) {
                    userApiActionCallback.onSuccess();
                }
                // Only UserInstanceManager is updated here; unlike handleRemoteLoginSuccess, no
                // event is posted and the game listener is not called.
                UserInstanceManager.getInstance().onRemoteLoginSuccess(account);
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

            @Override
            protected AccountInfo onGetServerReturnedAccount(String responseJson) {
                AccountInfo account = AccountInfo.parseAccountInfo(responseJson);
                if (account != null) {
                    // The session id used for the request is copied onto the parsed account, so
                    // the account passed to onRemoteLoginSuccess carries it.
                    account.setSessionId(sessionId);
                }
                return account;
            }

            @Override
            public boolean handleServerError(String stateCode, String stateMessage) {
                // The callback's onFailed fires for every server error code, before the code is
                // checked.
                if (userApiActionCallback != null) {
                    userApiActionCallback.onFailed();
                }

                // These three codes mean the session is no longer valid. The stored logged-in
                // account is marked unable to auto-login only when its user id equals the one
                // verified, and the dialog appears only when isShowToast() is false.
                if ("INVALID_AUTHFAIL".equals(stateCode) || "BUSINESS_LOGIN_EXPIRED".equals(stateCode) ||
                    "BUSINESS_SESSION_ERROR".equals(stateCode)) {

                    //We mark the login account as can not auto login here when remote verified session id failed.
                    AccountInfo loginedAccount = AccountManager.getInstance().getLoginedAccount();
                    if (loginedAccount != null) {
                        if (loginedAccount.getUserId().equals(userId)) {
                            loginedAccount.setCanAutoLogin(false);
                            AccountManager.getInstance().saveAccountToSp(loginedAccount);
                        }
                    }
                    handleRemoteVerifySessionIdFailed(email);
                    if (!this.isShowToast()) {
                        showDialog(activity, stateMessage, R.string.sdk_session_expired_tooltip);
                    }


                }
                // Returns false even after the expired-session case has been handled.
                return false;
            }
        });


    }

    /**
     * The dialog style depends on whether the app package defines an id resource named "isNewUC".
     * The new style casts the activity to FragmentActivity, so it must be one. In both styles an
     * empty hint falls back to the resId string, and confirming closes the keyboard and reloads
     * the game.
     */
    private void showDialog(final Activity activity, String hintMessage, int resId) {
        boolean isNewUC = activity.getResources().getIdentifier("isNewUC", "id", activity.getPackageName()) > 0;
        if (isNewUC) {
            UCCommonHintDialog.show(TextUtils.isEmpty(hintMessage) ? IxriZaCore.getApplication().getString(resId) : hintMessage,
                    false, (FragmentActivity) activity,
                    IxriZaCore.getApplication().getString(R.string.sdk_warning_title), new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                            handleGameReload();
                            return null;
                        }
                    });
        } else {
            new TipDialog.Builder(activity)
                    .setMessage(TextUtils.isEmpty(hintMessage) ? IxriZaCore.getApplication().getString(resId) : hintMessage)
                    .setPositiveButton(R.string.sdk_ok_button, new TipDialog.OnPositiveButtonClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtil.closeInputMethod(activity.getWindow().getDecorView());
                            handleGameReload();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Clears the guest-registration flag, so the next reported login also reports a register
     * event.
     */
    public void reset() {
        sharedPrefUtil.putBoolean(SP_KEY_HAS_REGISTERED_GUEST_ACCOUNT, false);
    }

    /**
     * Overwrites any earlier value under the same key.
     */
    public void saveLastLoginType(String type) {
        sharedPrefUtil.putString(SP_KEY, type);
    }

    public String getLastLoginType() {
        return sharedPrefUtil.getString(SP_KEY);
    }
}
