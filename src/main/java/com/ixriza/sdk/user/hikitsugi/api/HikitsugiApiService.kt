/*
 * Declares the Retrofit endpoints for the inherit flows: register, log in, fetch the code, set the
 * password and check a token. Each one POSTs a RequestBody built by the caller and returns an
 * RxJava Observable of SdkHttpResult. Each is tagged with the userCenter host name through
 * SdkUrlInterceptor.UrlHostTagName, the same name the factory uses to get its base URL.
 */
package com.ixriza.sdk.user.hikitsugi.api

import com.ixriza.sdk.core.http.SdkUrlInterceptor
import com.ixriza.sdk.core.http.model.SdkHttpResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface HikitsugiApiService {

    @POST("/inherit/reg")
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    fun register(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("/inherit/login")
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    fun login(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("/inherit/fetch")
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    fun fetchCode(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("/inherit/setPassword")
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    fun setPassword(@Body body: RequestBody): Observable<SdkHttpResult>

    @POST("/inherit/checkToken")
    @SdkUrlInterceptor.UrlHostTagName(hostTagName = "userCenter")
    fun checkToken(@Body body: RequestBody): Observable<SdkHttpResult>
}
