package com.ixriza.sdk.unity.bridge;

import android.app.Activity;
import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The door between Unity and the SDK. Unity runs a bridge's u3d_ method by name with a JSON
 * argument through callNative; the SDK answers Unity through nativeCallbackUnity.
 */
public class OneMTSDKUnityBridge {
    /** The game object and method on the Unity side that receive the SDK's messages. */
    private static final String UNITY_GAME_OBJECT = "OneMTSDKCallback";
    private static final String UNITY_METHOD = "OnNativeCallback";

    /**
     * The game's activity, set by IxriZaUnityActivity before initSdk.
     */
    public static Activity activity;

    private static final Map<String, Object> bridges = new HashMap<>();

    /**
     * Sends {"code": code, "data": map} to Unity.
     */
    public static void nativeCallbackUnity(int code, Map<String, Object> map) {
        try {
            JSONObject message = new JSONObject();
            message.put("code", code);
            message.put("data", map == null ? new JSONObject() : new JSONObject(map));
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_METHOD, message.toString());
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Runs bridgeName's u3d_ method methodName (bridgeName is a class of this package, or a full
     * class name) and returns its result. A method that takes a JSONObject is given json, an empty
     * object when json is empty. An unknown bridge or method, or bad JSON, is logged and gives null.
     */
    public static synchronized Object callNative(String bridgeName, String methodName, String json) {
        try {
            String className = bridgeName.contains(".") ? bridgeName : OneMTSDKUnityBridge.class.getPackage().getName() + "." + bridgeName;
            Object bridge = bridges.get(className);
            if (bridge == null) {
                bridge = Class.forName(className).getDeclaredConstructor().newInstance();
                bridges.put(className, bridge);
            }
            for (Method method : bridge.getClass().getDeclaredMethods()) {
                if (method.getName().equals(methodName) && methodName.startsWith("u3d_")) {
                    if (method.getParameterTypes().length == 0) {
                        return method.invoke(bridge);
                    }
                    return method.invoke(bridge, new JSONObject(json == null || json.isEmpty() ? "{}" : json));
                }
            }
            LogUtil.e("No bridge method " + bridgeName + "." + methodName);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return null;
    }
}
