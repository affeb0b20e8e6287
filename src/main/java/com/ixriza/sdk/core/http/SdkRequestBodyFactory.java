package com.ixriza.sdk.core.http;

import android.content.Context;

import com.google.gson.Gson;
import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.core.IxriZaCore;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the JSON body of an SDK request: the parameters, with the game's app id, the language,
 * the device's identifiers (so the servers know the device a login happens on), a timestamp and a
 * sign over them (the sign also serves as the request's trace id).
 */
public class SdkRequestBodyFactory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody createRequestBody(Map<String, ?> params) {
        Map<String, Object> body = new HashMap<>(params);
        body.put("appid", IxriZaCore.getGameAppId());
        body.put("lang", IxriZaCore.getGameLanguageStr());
        Context context = IxriZaCore.getApplicationContext();
        if (context != null) {
            body.put("imei", DeviceUtil.getImei(context));
            body.put("mac", DeviceUtil.getMacAddress(context));
            body.put("sn", DeviceUtil.getSerialNumber(context));
            body.put("androidid", DeviceUtil.getAndroidId(context));
        }
        body.put("ts", System.currentTimeMillis());
        body.put("sign", md5(new Gson().toJson(body)));
        return RequestBody.create(JSON, new Gson().toJson(body));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
