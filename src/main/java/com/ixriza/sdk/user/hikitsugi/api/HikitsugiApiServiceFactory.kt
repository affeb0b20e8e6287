/*
 * Gets the HikitsugiApiService from IxriZaHttp using the userCenter base URL; being internal, it
 * can only be reached from this module.
 */
package com.ixriza.sdk.user.hikitsugi.api

import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.core.http.SdkHttpUrlManager

object HikitsugiApiServiceFactory {
    internal fun getHikitsugiApiService(): HikitsugiApiService {
        return IxriZaHttp.getApiService(
            SdkHttpUrlManager.getBaseUrl("userCenter"),
            HikitsugiApiService::class.java
        )
    }
}
