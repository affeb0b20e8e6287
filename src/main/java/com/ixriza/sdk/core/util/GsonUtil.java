package com.ixriza.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * JSON conversions with Gson.
 */
public class GsonUtil {
    // whole numbers stay Long (Gson would make every number a Double)
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * A JSON object as a map; nested objects become maps and arrays lists.
     */
    public static Map<String, Object> parseToMap(String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
    }
}
