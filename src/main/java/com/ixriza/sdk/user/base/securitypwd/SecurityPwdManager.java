package com.ixriza.sdk.user.base.securitypwd;

import android.app.Activity;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor.UrlHostTagName;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.UserApiActionCallback;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;
import com.ixriza.sdk.user.base.util.PwdUtil;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import org.json.JSONObject;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The logged-in user's security password: whether the game offers it and whether the user has
 * set one, as the account server says, and its calls (set, verify, modify, close with the
 * password or with a code sent to the account's email). A verify gives the token that binding
 * and the email verify carry. The state is the class's, so every SecurityPwdManager (the view
 * model makes its own) reads and changes the same.
 */
public class SecurityPwdManager {
    private static final SecurityPwdManager instance = new SecurityPwdManager();

    /** The game offers security passwords. */
    private static volatile boolean securityPwdEnable;
    /** The user has set a security password. */
    private static volatile boolean userEnableSecurityPwd;
    /** The token of the last verify of the password; null before one. */
    private static volatile String securityPwdToken;
    /** The player's pay level, as the account server has it. */
    private static volatile int gameVipLevel;

    interface SecurityPwdApiService {
        @POST("security/status")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> status(@Body RequestBody body);

        /** Answers the token {"sptoken"} of a right password. */
        @POST("security/verify")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> verify(@Body RequestBody body);

        @POST("security/set")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> set(@Body RequestBody body);

        @POST("security/modify")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> modify(@Body RequestBody body);

        @POST("security/close")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> close(@Body RequestBody body);

        /** Sends a code to the account's email, for closeByEmailVc. */
        @POST("security/getEmailVc")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);

        @POST("security/closeByEmailVc")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> closeByEmailVc(@Body RequestBody body);
    }

    /** One of the calls above. */
    private interface Endpoint {
        Observable<SdkHttpResult> call(SecurityPwdApiService api, RequestBody body);
    }

    /** What a successful answer changes here. */
    private interface Answer {
        void apply(String data) throws Exception;
    }

    public static SecurityPwdManager getInstance() {
        return instance;
    }

    private SecurityPwdApiService api() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.USER_CENTER), SecurityPwdApiService.class);
    }

    private static Map<String, Object> userParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", AccountManager.getInstance().getUserId());
        return params;
    }

    /** The user's parameters with a password, as PwdUtil encodes it. */
    private static Map<String, Object> pwdParams(String key, String pwd) {
        Map<String, Object> params = userParams();
        params.put(key, PwdUtil.encryptSDKPwd(pwd));
        return params;
    }

    /** Asks the server for the logged-in user's status; a failure keeps the one known. */
    public void fetchSecurityPwdStatusFromServer() {
        IxriZaHttp.execute(() -> api().status(UserBaseApiServiceFactory.createRequestBodyWithSessionId(userParams(),
                AccountManager.getInstance().getSessionId())), new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                try {
                    JSONObject status = new JSONObject(data);
                    securityPwdEnable = status.optBoolean("securityPwdEnable");
                    userEnableSecurityPwd = status.optBoolean("userEnableSecurityPwd");
                    gameVipLevel = status.optInt("vipLevel");
                } catch (Exception e) {
                    onFailed(e);
                }
            }
        });
    }

    public boolean isSecurityPwdEnable() {
        return securityPwdEnable;
    }

    public boolean isUserEnableSecurityPwd() {
        return userEnableSecurityPwd;
    }

    /** The settings' switch is on while the user has a security password. */
    public boolean isSecurityPwdSwitchChecked() {
        return userEnableSecurityPwd;
    }

    public String getSecurityPwdToken() {
        return securityPwdToken;
    }

    /** The game's server of the player (IxriZaCore's game user info). */
    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    public int getGameVipLevel() {
        return gameVipLevel;
    }

    public void verifySecurityPwd(Activity activity, String securityPwd, UserApiActionCallback callback) {
        request(activity, SecurityPwdApiService::verify, pwdParams("securitypwd", securityPwd), callback,
                data -> securityPwdToken = new JSONObject(data).getString("sptoken"));
    }

    public void setSecurityPwd(Activity activity, String securityPwd, UserApiActionCallback callback) {
        request(activity, SecurityPwdApiService::set, pwdParams("securitypwd", securityPwd), callback,
                data -> userEnableSecurityPwd = true);
    }

    /** A changed password needs a new verify: the token is dropped. */
    public void modifySecurityPwd(Activity activity, String oldSecurityPwd, String newSecurityPwd, UserApiActionCallback callback) {
        Map<String, Object> params = pwdParams("oldsecuritypwd", oldSecurityPwd);
        params.put("securitypwd", PwdUtil.encryptSDKPwd(newSecurityPwd));
        request(activity, SecurityPwdApiService::modify, params, callback, data -> securityPwdToken = null);
    }

    public void closeSecurityPwd(Activity activity, String securityPwd, UserApiActionCallback callback) {
        request(activity, SecurityPwdApiService::close, pwdParams("securitypwd", securityPwd), callback, data -> closed());
    }

    /** Closes it with the code getSecurityPwdEmailVC sent. */
    public void closeSecurityPwdByEmailVC(Activity activity, String verifyCode, UserApiActionCallback callback) {
        Map<String, Object> params = userParams();
        params.put("emailvc", verifyCode);
        request(activity, SecurityPwdApiService::closeByEmailVc, params, callback, data -> closed());
    }

    public void getSecurityPwdEmailVC(Activity activity, UserApiActionCallback callback) {
        request(activity, SecurityPwdApiService::getEmailVc, userParams(), callback, data -> {
        });
    }

    private static void closed() {
        userEnableSecurityPwd = false;
        securityPwdToken = null;
    }

    /**
     * One call of the logged-in user's session: the callback's steps follow the answer, and a
     * server error is toasted.
     */
    private void request(Activity activity, Endpoint endpoint, Map<String, Object> params, UserApiActionCallback callback, Answer answer) {
        IxriZaHttp.execute(activity, () -> endpoint.call(api(), UserBaseApiServiceFactory.createRequestBodyWithSessionId(params,
                AccountManager.getInstance().getSessionId())), new SdkHttpResultObserver() {
            @Override
            protected void doOnStart() {
                callback.onStart();
            }

            @Override
            protected void onSuccess(String data) {
                try {
                    answer.apply(data);
                } catch (Exception e) {
                    onFailed(e);
                    return;
                }
                callback.onSuccess();
            }

            @Override
            protected void onFailed(Throwable e) {
                callback.onFailed();
            }

            @Override
            protected void doOnComplete() {
                callback.onComplete();
            }
        });
    }
}
