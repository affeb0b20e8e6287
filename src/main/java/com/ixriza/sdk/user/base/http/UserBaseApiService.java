package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor.UrlHostTagName;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account server's user endpoints ("userCenter"). login, register and bind take an
 * identifytype: "email", or the third party "fb", "gg", "tw" with its token.
 */
public interface UserBaseApiService {

    /** Logs the device in by its identifiers; a new device gets a new guest account. */
    @POST("user/autoLogin")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> autoLogin(@Body RequestBody body);

    @POST("user/channelLogin")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> loginWithChannel(@Body RequestBody body);

    @POST("user/sync")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> sync(@Body RequestBody body);

    /** The account of a session; an unknown or expired session is refused. */
    @POST("user/getInfo")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> getInfo(@Body RequestBody body);

    @POST("user/login")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> login(@Body RequestBody body);

    @POST("user/register")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> register(@Body RequestBody body);

    @POST("user/bind")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> bind(@Body RequestBody body);

    /** Sends a verify code to an email, for the purpose opttype names. */
    @POST("user/getEmailVc")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> getEmailVc(@Body RequestBody body);
}
