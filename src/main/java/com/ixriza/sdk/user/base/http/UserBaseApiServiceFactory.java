/*
 * Builds the Retrofit client for the account server's user endpoints and the bodies of requests
 * made for a session.
 */
package com.ixriza.sdk.user.base.http;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class UserBaseApiServiceFactory {

    public static UserBaseApiService getUserBaseApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.USER_CENTER), UserBaseApiService.class);
    }

    /** A request of the given session: the parameters with "sessionid". */
    public static RequestBody createRequestBodyWithSessionId(Map<String, Object> params, String sessionId) {
        // The parameters are copied, so the caller's map is left unchanged and a "sessionid"
        // already in it is overwritten only in the copy.
        Map<String, Object> body = new HashMap<>(params);
        body.put("sessionid", sessionId);
        return SdkRequestBodyFactory.createRequestBody(body);
    }
}
