/*
 * Connects the SDK's account flows to Google sign-in. The login, register and bind entry points
 * each start GoogleApi.signIn on the given activity, and the auth code it hands back is sent to
 * the user service in a request tagged with identifytype "gg". Results come back through
 * UserAccountSubscriber overrides: start and complete go to the caller's UserApiActionCallback,
 * and success or failure go to the optional login and bind listeners kept on the singleton. One
 * SharedPrefUtil store, named after TAG, persists a single flag recording whether the user refused
 * Google auth.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.component.util.ToastUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance;
import com.ixriza.sdk.user.base.AccountManager;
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

public class GoogleManager extends AbsThirdPartyUserInstance {
    private static final String TAG = "SdkGoogle";

    /**
     * Preference key shared by saveGoogleAuthRefused and getGoogleAuthRefused, so both always read
     * and write the same entry.
     */
    private static String authRefusedKey = "GoogleAuthRefused";
    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it, another
     * thread could see a non-null reference to a half-built manager.
     */
    private static volatile GoogleManager instance;
    private OnGoogleLoginListener loginListener;
    private OnGoogleBindListener bindListener;
    private SharedPrefUtil sharedPref;

    /**
     * Filled in by UserGoogleModuleService.initModule through setClientId; it stays null until
     * that runs.
     */
    private String clientId;

    private GoogleManager() {
        // IxriZaCore's application context must already be set before the first getInstance call.
        sharedPref = new SharedPrefUtil(IxriZaCore.getApplicationContext(), TAG);
    }

    public static GoogleManager getInstance() {
        // The unlocked check is the fast path once the instance exists; the second check under the
        // lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (GoogleManager.class) {
                if (instance == null) {
                    instance = new GoogleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void bind(final Activity activity, String userId, final boolean notifyCallback, final UserApiActionCallback callback) {
        // userId is ignored here; bindAccountToServer sends AccountManager's current user id
        // instead.
        bindWithGoogleGames(activity, notifyCallback, callback);
    }

    public void bindWithGoogleGames(final Activity activity, final boolean notifyCallback, final UserApiActionCallback callback) {
        // A null activity returns at once, so the callback never receives onStart or onComplete.
        if(activity == null){
            return;
        }
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                bindAccountToServer(activity, authCode, notifyCallback, callback);
            }
        });
    }

    public void displayAchievement() {
        GoogleApi.getInstance().showAchievements();
    }

    public boolean getGoogleAuthRefused() {
        return sharedPref.getBoolean(authRefusedKey);
    }

    public OnGoogleBindListener getOnGoogleBindListener() {
        return bindListener;
    }

    public OnGoogleLoginListener getOnGoogleLoginListener() {
        return loginListener;
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        GoogleApi.getInstance().incrementAchievement(achievementId, numSteps);
    }

    /**
     * Reports GoogleApi's own sign-in state, not whether the SDK account was logged in through
     * Google.
     */
    public boolean isLoginByGoogle() {
        return GoogleApi.getInstance().isSignedIn();
    }

    @Override
    public void login(final Activity activity, final UserApiActionCallback callback) {
        loginWithGoogleGames(activity, callback);
    }

    public void loginWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        if(activity == null){
            return;
        }
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                loginAccountToServer(activity, authCode, callback);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        // The listener is told only while GoogleApi reports a signed-in session; otherwise the
        // remote login passes without any Google notification.
        if(loginListener != null && GoogleApi.getInstance().isSignedIn()) {
            loginListener.onLoginSuccess();
        }
    }

    @Override
    public void register(final Activity activity, final UserApiActionCallback callback) {
        registerWithGoogleGames(activity, callback);
    }

    public void registerWithGoogleGames(final Activity activity, final UserApiActionCallback callback) {
        if(activity == null){
            return;
        }
        GoogleApi.getInstance().signIn(activity, new GoogleApi.OnAuthCallBack() {
            @Override
            public void onLoginSuccess(String authCode) {
                // Unlike bind, the register request carries only the type tag and auth code, with
                // no user id or security fields.
                IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
                    @Override
                    public Observable<SdkHttpResult> generateObservable() {
                        Map<String, Object> registerMap = new HashMap<>();
                        registerMap.put("identifytype", "gg");
                        registerMap.put("ggauthcode", authCode);
                        return UserBaseApiServiceFactory.getUserBaseApiService().register(
                                SdkRequestBodyFactory.createRequestBody(registerMap));
                    }
                }, new UserAccountSubscriber() {
                    @Override
                    public void doOnComplete() {
                        super.doOnComplete();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void doOnStart() {
                        super.doOnStart();
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    protected void onFailed(Throwable e) {
                        super.onFailed(e);
                        // The failure is logged, but neither listener is told about it in this
                        // flow.
                        reportAuthError(e);
                    }

                    @Override
                    protected void onParseAccountSuccess(AccountInfo accountInfo) {
                        // Both calls are inherited from AbsThirdPartyUserInstance; the reload runs
                        // after the register report.
                        reportRegister();
                        handleReloadGame();
                    }
                });
            }
        });
    }

    public void release() {
        GoogleApi.getInstance().release();
    }

    public void saveGoogleAuthRefused(boolean refused) {
        sharedPref.putBoolean(authRefusedKey, refused);
    }

    public void setOnGoogleBindListener(OnGoogleBindListener listener) {
        this.bindListener = listener;
    }

    public void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        this.loginListener = listener;
    }

    public void showVideoOverlay() {
        GoogleApi.getInstance().showVideoOverlay();
    }

    public void unlockAchievement(String achievementId) {
        GoogleApi.getInstance().unlockAchievement(achievementId);
    }

    /**
     * Keeps the id for getClientId and also pushes it into GoogleApi, so sign-in uses the
     * configured client.
     */
    void setClientId(String clientId) {
        this.clientId = clientId;
        GoogleApi.getInstance().setClientId(clientId);
    }

    String getClientId() {
        return clientId;
    }

    /**
     * Sends the failure's stack trace as the "accountGoogleServerAuth" event; the catch keeps a
     * logging failure from escaping into the subscriber's error handling.
     */
    private void reportAuthError(Throwable e) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("where", "GoogleManager|reportGoogleServerAuthError");
            map.put("exception", Log.getStackTraceString(e));
            IxriZaLogger.logInfo("accountGoogleServerAuth", map);
        } catch (Throwable e1) {
            LogUtil.e(Log.getStackTraceString(e1));
        }
    }

    void bindAccountToServer(final Activity activity,
                             final String authCode, final boolean notifyCallback,
                             final UserApiActionCallback callback) {
        if(activity == null){
            return;
        }
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> bindMap = new HashMap<>();
                bindMap.put("identifytype", "gg");
                bindMap.put("userid", AccountManager.getInstance().getUserId());
                bindMap.put("ggauthcode", authCode);
                // The security token is added only when the user has a security password enabled,
                // whereas server id and pay level are always sent.
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    bindMap.put("sptoken", SecurityPwdManager.getInstance().getSecurityPwdToken());
                }
                bindMap.put("serverid", SecurityPwdManager.getInstance().getGameServerId());
                bindMap.put("paylevel", SecurityPwdManager.getInstance().getGameVipLevel());
                return UserBaseApiServiceFactory.getUserBaseApiService().bind(
                        SdkRequestBodyFactory.createRequestBody(bindMap));
            }
        }, new UserAccountSubscriber(notifyCallback) {
            @Override
            public void doOnComplete() {
                super.doOnComplete();
                // When notifyCallback is false, the caller's callback sees neither start nor
                // complete, so a bind can run silently.
                if (notifyCallback && callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (notifyCallback && callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                super.onFailed(e);
                reportAuthError(e);
                // The bind failure listener is also gated on notifyCallback, yet the success
                // listeners below fire whatever the flag.
                if (notifyCallback && bindListener != null) {
                    bindListener.onBindFailed();
                }
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                // On success the bind listener gets the refreshed user info, the login listener is
                // told too, and UserCallbackManager is then notified with the GOOGLE platform.
                if(bindListener != null) {
                    bindListener.onBindSuccess(AccountManager.getInstance().getIxriZaUserInfo());
                }
                if(loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                UserCallbackManager.getInstance().onUserBound(IxriZaAccountPlatform.GOOGLE);
            }
        });
    }

    /**
     * Reached from loginWithGoogleGames after sign-in; on success it shows a toast, informs the
     * login listener, then calls handleReloadGame, in that order.
     */
    void loginAccountToServer(final Activity activity, final String authCode, final UserApiActionCallback callback) {
        IxriZaHttp.execute(activity, new IAsyncObservableGenerator<SdkHttpResult>() {
            @Override
            public Observable<SdkHttpResult> generateObservable() {
                Map<String, Object> loginMap = new HashMap<>();
                loginMap.put("identifytype", "gg");
                loginMap.put("ggauthcode", authCode);
                return UserBaseApiServiceFactory.getUserBaseApiService().login(SdkRequestBodyFactory.createRequestBody(loginMap));
            }
        }, new UserAccountSubscriber() {
            @Override
            protected void onFailed(Throwable e) {
                super.onFailed(e);
                reportAuthError(e);
            }

            @Override
            protected void onParseAccountSuccess(AccountInfo accountInfo) {
                ToastUtil.showToastShort(activity, R.string.sdk_logged_in_message);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                handleReloadGame();
            }

            @Override
            public void doOnComplete() {
                super.doOnComplete();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void doOnStart() {
                super.doOnStart();
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    @Override
    public String getName() {
        // Fixed identifier that this third-party instance reports as its name.
        return "google";
    }
}
