package com.ixriza.sdk.user.email;

import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkUrlInterceptor.UrlHostTagName;
import com.ixriza.sdk.core.http.model.SdkHttpResult;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account server's email endpoints ("userCenter"); login, register, bind and the verify code
 * are UserBaseApiService's.
 */
public interface UserEmailApiService {

    /** Whether an email has an account: passportcreated, projectExisted, validflag. */
    @POST("email/check")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> checkEmail(@Body RequestBody body);

    /** Sends the user's email the link that confirms it. */
    @POST("email/verify")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> verify(@Body RequestBody body);

    @POST("email/modifyPassword")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> modifyPassword(@Body RequestBody body);

    /** A new password for an email, with the verify code sent to it ("reset_pwd"). */
    @POST("email/resetPassword")
    @UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
    Observable<SdkHttpResult> resetPassword(@Body RequestBody body);
}
