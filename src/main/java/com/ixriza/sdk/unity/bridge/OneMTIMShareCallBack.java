/*
 * Receives the share picker's choice through the IShareMessageCallBack binder stub. gameUid gets a
 * JSON string with targetId and type, logs it, and forwards both to Unity on code 1305.
 */
package com.ixriza.sdk.unity.bridge;

import android.os.RemoteException;
import android.util.Log;

import com.ixriza.chat.IShareMessageCallBack;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

class OneMTIMShareCallBack extends IShareMessageCallBack.Stub {
    final OneMTIMBridge bridge;

    OneMTIMShareCallBack(OneMTIMBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void gameUid(String msg) throws RemoteException {
        Log.e("OneMTIM_SHARE_CALLBACK", "gameUid=" + msg);
        try {
            // A malformed string or a missing targetId or type is caught and logged, and nothing
            // is sent.
            JSONObject object = new JSONObject(msg);

            HashMap<String, Object> resultMap = new HashMap<>(2);
            resultMap.put("targetId", object.getString("targetId"));
            resultMap.put("type", object.getInt("type"));

            OneMTSDKUnityBridge.nativeCallbackUnity(1305, resultMap);
        }catch (Exception e){
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
}
