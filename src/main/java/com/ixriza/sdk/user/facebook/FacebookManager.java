/*
 * Exposes Facebook as a third-party account platform. Login, register and bind each run a Facebook
 * login through FacebookApi, then send the resulting token to the SDK's user service with
 * IxriZaHttp. They differ only in the endpoint, the extra fields and what happens on success. The
 * caller's UserApiActionCallback hears of the server request's start and completion, and server
 * failures are logged after the subscriber's own handling. logout, isLogin, onActivityResult and
 * release forward to the FacebookApi singleton, whose onActivityResult must be fed from the host
 * activity for any flow to finish.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.http.UserAccountSubscriber;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class FacebookManager extends AbsThirdPartyUserInstance {

    private volatile static FacebookManager instance;
    private static final Object lock = new Object();

    /**
     * Double-checked locking on a private lock object; the volatile field keeps a half-built
     * instance from being seen by other threads.
     */
    public static FacebookManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FacebookManager();
                }
            }
        }
        return instance;
    }

    private FacebookManager() {
    }

    /**
     * 登录
     */
    @Override
    public void login(final Activity activity, final UserApiActionCallback callback) {
        loginWithFacebook(activity, callback);
    }

    public void loginWithFacebook(final Activity activity, final UserApiActionCallback callback) {
        // A null activity returns without calling the callback at all.
        if (activity == null) return;
        // Only success is overridden; cancel and Facebook errors go to OnFacebookLoginListener's
        // own methods, so the callback here hears nothing of them.
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                // The request is run for this activity, and its body is built inside
                // generateObservable from the token captured above.
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> paramJson = new HashMap<>();
                        // The login body holds identifytype fb plus the Facebook token and is
                        // posted to the service's login endpoint.
                        paramJson.put("identifytype", "fb");
                        paramJson.put("fbaccesstoken", accessToken);

                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(paramJson));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        // callback may be null; onStart and onComplete are the only calls it gets
                        // in this flow.
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                        handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        // super runs first so the subscriber's own failure handling happens before
                        // the report.
                        super.onFailed(e);
                        reportServerAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * 注册
     */
    @Override
    public void register(final Activity activity, final UserApiActionCallback callback) {
        registerWithFacebook(activity, callback);
    }

    /**
     * Same flow as loginWithFacebook but posts to the register endpoint and, on success, reports
     * the registration before the toast and reload.
     */
    public void registerWithFacebook(final Activity activity, final UserApiActionCallback callback) {
        if (activity == null) return;
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> paramJson = new HashMap<>();
                        paramJson.put("identifytype", "fb");
                        paramJson.put("fbaccesstoken", accessToken);

                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(paramJson));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        reportRegister();
                        ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message);
                        handleReloadGame();
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        reportServerAuthError(e);
                    }
                });
            }
        });
    }

    @Override
    public String getName() {
        return "facebook";
    }

    /**
     * 绑定
     */
    @Override
    public void bind(final Activity activity, final String userId, boolean withUI, final UserApiActionCallback callback) {
        bindWithFacebook(activity, userId, callback);
    }

    /**
     * Links the Facebook account to userId rather than signing in; on success it notifies
     * UserCallbackManager instead of reloading the game.
     */
    public void bindWithFacebook(final Activity activity, final String userId, final UserApiActionCallback callback) {
        if (activity == null) return;
        FacebookApi.getInstance().login(activity, new OnFacebookLoginListener() {
            @Override
            public void onLoginSuccess(final String accessToken) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> paramJson = new HashMap<>();
                        paramJson.put("identifytype", "fb");
                        paramJson.put("userid", userId);
                        paramJson.put("fbaccesstoken", accessToken);
                        // sptoken is sent only when the user has a security password enabled,
                        // while serverid and paylevel are always sent.
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            paramJson.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }

                        paramJson.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                        paramJson.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());

                        return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(paramJson));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {

                        UserCallbackManager.getInstance().onUserBound(IxriZaAccountPlatform.FACEBOOK);
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        reportServerAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * 退出登录
     */
    public void logout() {
        // FacebookApi ends the Facebook session only if one exists, but it always dispatches a
        // status change.
        FacebookApi.getInstance().logout();
    }

    public boolean isLogin() {
        return FacebookApi.getInstance().isLoggedIn();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, or the Facebook login never
        // reports back to the flows above.
        FacebookApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void release() {
        // Drops FacebookApi's listener, so a login result that arrives later reaches neither the
        // dialog wrapper nor these flows.
        FacebookApi.getInstance().clearLoginListener();
    }

    private void reportServerAuthError(Throwable e) {
        // Server-side auth failures go to the info log under their own event name; a failure while
        // reporting is only written locally.
        try {
            Map<String, String> stringMap = new HashMap<>();
            stringMap.put("where", "FacebookManager|reportFacebookServerAuthError");
            stringMap.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("accountFacebookServerAuth", stringMap);
        } catch (Throwable throwable) {
            LogUtil.e(Log.getStackTraceString(throwable));
        }
    }

}
