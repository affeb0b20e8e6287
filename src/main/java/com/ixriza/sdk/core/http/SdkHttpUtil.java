package com.ixriza.sdk.core.http;

import org.json.JSONObject;

import okhttp3.Request;
import okio.Buffer;

/**
 * Reads values back out of an SDK request.
 */
public class SdkHttpUtil {

    /**
     * The value of key in the request's JSON body; "" when the body is missing, not JSON or
     * without that key.
     */
    public static String getRequestParamByJson(Request request, String key) {
        try {
            if (request.body() == null) {
                return "";
            }
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return new JSONObject(buffer.readUtf8()).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
