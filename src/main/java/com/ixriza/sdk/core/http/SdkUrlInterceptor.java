package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Invocation;

/**
 * Sends a call whose service method carries UrlHostTagName to that module's current base URL
 * (SdkHttpUrlManager); when it cannot reach it and the module has a retry URL, the call is made
 * once more there.
 */
public class SdkUrlInterceptor implements Interceptor {

    /**
     * The module name ("userCenter", "billing", ...) whose host serves the call.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface UrlHostTagName {
        String hostTagName();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Invocation invocation = request.tag(Invocation.class);
        UrlHostTagName tag = invocation == null ? null : invocation.method().getAnnotation(UrlHostTagName.class);
        if (tag == null) {
            return chain.proceed(request);
        }
        try {
            return chain.proceed(withHost(request, SdkHttpUrlManager.getBaseUrl(tag.hostTagName())));
        } catch (IOException e) {
            String retryUrl = SdkHttpUrlManager.getRetryBaseUrl(tag.hostTagName());
            if (TextUtils.isEmpty(retryUrl)) {
                throw e;
            }
            return chain.proceed(withHost(request, retryUrl));
        }
    }

    private static Request withHost(Request request, String baseUrl) {
        HttpUrl base = HttpUrl.parse(baseUrl);
        if (base == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        return request.newBuilder().url(url).build();
    }
}
