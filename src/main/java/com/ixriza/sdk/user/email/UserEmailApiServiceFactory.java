/*
 * Returns the email API service that IxriZaHttp builds against the base URL configured for
 * "userCenter".
 */
package com.ixriza.sdk.user.email;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;

public class UserEmailApiServiceFactory {

    public static UserEmailApiService getUserEmailApiService() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl("userCenter"), UserEmailApiService.class);
    }
}
