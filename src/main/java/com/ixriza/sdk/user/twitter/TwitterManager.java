/*
 * Drives login, register and bind with a Twitter account for the user module. Each flow asks the
 * shared TwitterApi singleton for an auth token. Inside OnAuthCallBack it builds a request body
 * from the token and posts it through IxriZaHttp to the matching user service endpoint, using a
 * UserAccountSubscriber that forwards start and completion to the caller's UserApiActionCallback.
 * The flows differ in the extra fields sent and in what a parsed account triggers: bind notifies
 * listeners of the new binding, login and register show a toast and reload the game, and every
 * server failure is logged. initWithKeys must run before any flow so TwitterApi has a client.
 */
package com.ixriza.sdk.user.twitter;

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
import com.twitter.sdk.android.core.TwitterAuthToken;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class TwitterManager extends AbsThirdPartyUserInstance {
    /**
     * LOCK guards lazy creation in getInstance; volatile on instance makes the double-checked read
     * see a complete object.
     */
    private static final Object LOCK = new Object();
    private volatile static TwitterManager instance;

    private TwitterManager() {
    }

    public static TwitterManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TwitterManager();
                }
            }
        }
        return instance;
    }

    /**
     * showFailedToast is not passed on, so every bind takes the same path.
     */
    @Override
    public void bind(Activity activity, final String userId, boolean showFailedToast, UserApiActionCallback userCallback) {
        bindWithTwitter(activity, userId, userCallback);
    }

    /**
     * Returns silently on a null activity. The userCallback only hears onStart once Twitter
     * authorization has succeeded and the request starts, so a cancelled or failed authorization
     * never reaches it.
     */
    public void bindWithTwitter(final Activity activity, final String userId, final UserApiActionCallback userCallback) {
        if (activity == null) {
            return;
        }

        TwitterApi.getInstance().login(activity, new TwitterApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(final TwitterAuthToken token) {
                // generateObservable builds the body when IxriZaHttp asks for it, so the security
                // password and game server values are those current at that moment, not when bind
                // was called.
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("identifytype", "tw");
                        requestMap.put("userid", userId);
                        requestMap.put("twaccesstoken", token.token);
                        requestMap.put("twtokensecret", token.secret);
                        // sptoken is added only when the user has a security password enabled;
                        // serverid and paylevel are sent on every bind.
                        if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                            requestMap.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                        }
                        requestMap.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                        requestMap.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                        return UserBaseApiServiceFactory.getUserBaseApiService().bind(SdkRequestBodyFactory.createRequestBody(requestMap));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnStart() {
                        // Each hook calls super before the caller's callback, and a null
                        // userCallback is allowed.
                        super.doOnStart();
                        if (userCallback != null) {
                            userCallback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userCallback != null) {
                            userCallback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo account) {
                        // Binding only notifies UserCallbackManager; unlike login and register it
                        // shows no toast and does not reload the game.
                        UserCallbackManager.getInstance().onUserBound(IxriZaAccountPlatform.TWITTER);
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        // super.onFailed runs the base failure handling before the error is logged
                        // under accountTwitterServerAuth.
                        super.onFailed(e);
                        reportServerAuthError(e);
                    }
                });
            }
        });
    }

    /**
     * Reflects only whether Twitter Kit holds an active session, not whether the server accepted
     * it.
     */
    public boolean isLogin() {
        return TwitterApi.getInstance().isLogin();
    }

    @Override
    public void login(Activity activity, UserApiActionCallback userCallback) {
        loginWithTwitter(activity, userCallback);
    }

    public void loginWithTwitter(final Activity activity, final UserApiActionCallback userCallback) {
        if (activity == null) {
            return;
        }
        // Login sends only the identity type and the token pair, with no user id or security
        // password fields.
        TwitterApi.getInstance().login(activity, new TwitterApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(final TwitterAuthToken token) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("identifytype", "tw");
                        requestMap.put("twaccesstoken", token.token);
                        requestMap.put("twtokensecret", token.secret);
                        return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(requestMap));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userCallback != null) {
                            userCallback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userCallback != null) {
                            userCallback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo account) {
                        // Shows the logged-in toast before handleReloadGame, the same pair
                        // register uses after its own report.
                        ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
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

    /**
     * Clears only the local Twitter session; no server request is made.
     */
    public void logout() {
        TwitterApi.getInstance().logout();
    }

    /**
     * Must be called from the host activity's onActivityResult; without it the Twitter
     * authorization never completes and none of the flows reach the server.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void register(Activity activity, final UserApiActionCallback userCallback) {
        registerWithTwitter(activity, userCallback);
    }

    public void registerWithTwitter(final Activity activity, final UserApiActionCallback userCallback) {
        if (activity == null) {
            return;
        }

        // Register uses the same request fields as login and differs only in the endpoint and the
        // success handling.
        TwitterApi.getInstance().login(activity, new TwitterApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(final TwitterAuthToken token) {
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> requestMap = new HashMap<>();
                        requestMap.put("identifytype", "tw");
                        requestMap.put("twaccesstoken", token.token);
                        requestMap.put("twtokensecret", token.secret);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(SdkRequestBodyFactory.createRequestBody(requestMap));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (userCallback != null) {
                            userCallback.onStart();
                        }
                    }

                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (userCallback != null) {
                            userCallback.onComplete();
                        }
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo account) {
                        // reportRegister is called only here, after the server has returned an
                        // account for the new registration.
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


    /**
     * Drops TwitterApi's stored callback, so an authorization still in flight no longer starts a
     * server request.
     */
    public void release() {
        TwitterApi.getInstance().release();
    }

    /**
     * Called from module initialisation with the configured key pair; flows started before this
     * find no client and only hide the dialog.
     */
    void initWithKeys(Activity activity, String consumerKey, String consumerSecret) {
        TwitterApi.getInstance().init(activity, consumerKey, consumerSecret);
    }

    @Override
    public String getName() {
        return "twitter";
    }

    /**
     * Logging failures are caught and written to LogUtil so a reporting error never escapes into
     * the subscriber.
     */
    private void reportServerAuthError(Throwable e) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("where", "TwitterManager|reportTwitterServerAuthError");
            map.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("accountTwitterServerAuth", map);
        } catch (Throwable e2) {
            LogUtil.e(Log.getStackTraceString(e2));
        }
    }
}
