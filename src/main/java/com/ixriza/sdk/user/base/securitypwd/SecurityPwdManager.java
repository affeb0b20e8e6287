package com.ixriza.sdk.user.base.securitypwd;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor.UrlHostTagName;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.http.UserBaseApiServiceFactory;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import org.json.JSONObject;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The logged-in user's security password: whether the game offers it and whether the user has
 * set one, as the account server says.
 */
public class SecurityPwdManager {
    private static final SecurityPwdManager instance = new SecurityPwdManager();

    /** The game offers security passwords. */
    private volatile boolean securityPwdEnable;
    /** The user has set a security password. */
    private volatile boolean userEnableSecurityPwd;
    /** The server's token of the user's last verified security password; a bind sends it. */
    private volatile String securityPwdToken;

    interface SecurityPwdApiService {
        @POST("security/status")
        @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> status(@Body RequestBody body);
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

    public String getSecurityPwdToken() {
        return securityPwdToken;
    }

    /** The game's server, as the game reported it with its player; a bind sends it. */
    public String getGameServerId() {
        return IxriZaCore.getGameServerId();
    }

    /** The player's pay level, which a bind sends; the game reports none to the SDK, so null. */
    public String getGameVipLevel() {
        return null;
    }
}
