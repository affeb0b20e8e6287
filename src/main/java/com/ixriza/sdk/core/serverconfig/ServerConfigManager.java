/*
 * Keeps one process-wide copy of the server config. fetchServerConfig posts an empty-parameter
 * request to sdk/config on the sdkCommon host, and each success replaces the held config with the
 * parsed response. getServerConfig returns whatever is held at that moment, which may still be
 * null if no request has succeeded yet.
 */
package com.ixriza.sdk.core.serverconfig;

import com.google.gson.Gson;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;

import java.util.HashMap;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Holds the server config, asked of the "sdkCommon" module at init; null until it has come.
 */
public class ServerConfigManager {
    private static final ServerConfigManager instance = new ServerConfigManager();
    /**
     * Volatile because the success callback writes it while readers may run on other threads; each
     * success swaps in a whole new object, so a reader gets either the previous config or the new
     * one.
     */
    private volatile ServerConfig serverConfig;

    interface ServerConfigApiService {
        @POST("sdk/config")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.SDK_COMMON)
        Observable<SdkHttpResult> getConfig(@Body RequestBody body);
    }

    public static ServerConfigManager getInstance() {
        return instance;
    }

    public ServerConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * Asks the server for the config; a failure leaves the one held before.
     */
    public void fetchServerConfig() {
        // The body is built from an empty map, so only what SdkRequestBodyFactory adds itself is
        // sent; no failure handler is overridden, so a failed call leaves serverConfig untouched.
        IxriZaHttp.execute(() -> IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.SDK_COMMON), ServerConfigApiService.class)
                .getConfig(SdkRequestBodyFactory.createRequestBody(new HashMap<>())), new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                // A reply without a field leaves that field unset in the new ServerConfig, and it
                // replaces the old config whole, so no earlier value for that field survives.
                serverConfig = new Gson().fromJson(data, ServerConfig.class);
            }
        });
    }
}
