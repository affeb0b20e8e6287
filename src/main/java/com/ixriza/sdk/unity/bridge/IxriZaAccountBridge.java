/*
 * Exposes account features to Unity as u3d_ methods that take an optional JSONObject and return an
 * Object, and sends account events back through OneMTSDKUnityBridge.nativeCallbackUnity. u3d_login
 * installs one user listener on the UI thread before starting login, so later login, bind, reload,
 * info-change and onHikitsugiLoginFailed events all arrive on code 200 with an action number and a
 * data map. The Google bind and login listeners report on codes 204 and 203 instead. Most methods
 * read the shared OneMTSDKUnityBridge.activity, which IxriZaUnityActivity sets in onCreate, so
 * that activity must be created first.
 */
package com.ixriza.sdk.unity.bridge;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.entry.IxriZaAccount;
import com.ixriza.sdk.user.base.IxriZaAccountPlatform;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IxriZaAccountBridge {

    /**
     * Work is posted to the UI thread, so this returns null at once; the login outcome reaches
     * Unity later through the listener, never through the return value.
     */
    Object u3d_login(){
        OneMTSDKUnityBridge.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is set before IxriZaAccount.login in the same UI-thread run, so the
                // outcome of this login reaches it.
                IxriZaAccount.setOnUserCallbackListener(new OnUserCallbackListener() {

                    @Override
                    public void onUserLoginSuccess(IxriZaUserInfo userInfo) {
                        // Every event of this listener reports on code 200, and the action number
                        // tells Unity which event it is: 0 login success, 1 bound, 2 reload, 3
                        // info changed, 4 login failed, 5 onHikitsugiLoginFailed.
                        Map<String,Object> responseMap = new HashMap<>();
                        Map<String, Object> dataMap = new HashMap<>();

                        String userId = userInfo.getUserId();
                        // The value from getOriginalId is sent under the key deviceId.
                        String deviceId = userInfo.getOriginalId();
                        String authId = userInfo.getAuthId();

                        dataMap.put("userId",userId);
                        dataMap.put("deviceId",deviceId);
                        dataMap.put("authId",authId);

                        responseMap.put("action",0);
                        responseMap.put("data",dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, responseMap);
                    }

                    @Override
                    public void onUserLoginFailed() {
                        Map<String,Object> responseMap = new HashMap<>();
                        Map<String, Object> dataMap = new HashMap<>();
                        // Failure carries no details, so the data map holds only a fixed marker
                        // string.
                        dataMap.put("loginFailed","loginFailed");

                        responseMap.put("action",4);
                        responseMap.put("data",dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, responseMap);
                    }

                    @Override
                    public void onUserReload() {
                        Map<String,Object> responseMap = new HashMap<>();
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("reload",true);

                        responseMap.put("action",2);
                        responseMap.put("data",dataMap);

                        // The activity hook runs before Unity is told, and only when the activity
                        // is a IxriZaUnityActivity.
                        if((OneMTSDKUnityBridge.activity) instanceof IxriZaUnityActivity){
                            ((IxriZaUnityActivity) OneMTSDKUnityBridge.activity).onUserReload();
                        }
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, responseMap);
                    }

                    @Override
                    public void onUserBound(int platform) {
                        Map<String,Object> responseMap = new HashMap<>();
                        Map<String, Object> dataMap = new HashMap<>();
                        // Only the raw platform int is sent; Unity must ask for bind state
                        // separately, for example through u3d_getAccountBindStatus.
                        dataMap.put("platform",platform);

                        responseMap.put("action",1);
                        responseMap.put("data",dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, responseMap);
                    }

                    @Override
                    public void onUserInfoChanged(int code, IxriZaUserInfo userInfo) {
                        Map<String,Object> responseMap = new HashMap<>();
                        Map<String, Object> dataMap = new HashMap<>();
                        // The change flag tells this payload apart from the login-success one,
                        // which carries the same three id keys under action 0.
                        dataMap.put("change",true);
                        String userId = userInfo.getUserId();
                        String deviceId = userInfo.getOriginalId();
                        String authId = userInfo.getAuthId();

                        dataMap.put("userId",userId);
                        dataMap.put("deviceId",deviceId);
                        dataMap.put("authId",authId);

                        responseMap.put("action",3);
                        responseMap.put("data",dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, responseMap);
                    }

                    @Override
                    public void onHikitsugiLoginFailed(int errorCode, String errorMsg) {
                        Map<String,Object> responseMap = new HashMap<>();
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("errorCode",errorCode);
                        dataMap.put("errorMsg",errorMsg);

                        responseMap.put("action",5);
                        responseMap.put("data",dataMap);
                        OneMTSDKUnityBridge.nativeCallbackUnity(200, responseMap);
                    }
                });

                IxriZaAccount.login(OneMTSDKUnityBridge.activity);
            }
        });
        // Null here only means the request was posted.
        return null;
    }

    Object u3d_showUserCenter(){
        IxriZaAccount.showUserCenter(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showBindAccountView(){
        IxriZaAccount.showBindAccountView(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showSwitchAccountView(){
        IxriZaAccount.showSwitchAccountView(OneMTSDKUnityBridge.activity);
        return null;
    }

    Object u3d_showStartNewGameView(){
        IxriZaAccount.showStartNewGameView(OneMTSDKUnityBridge.activity);
        return null;
    }

    /**
     * Expects data like {"openScenes": 1}; a missing or non-int key, or an activity that is not a
     * FragmentActivity, shows nothing and returns null.
     */
    Object u3d_showHikitsugiManageView(JSONObject data){
        try {
            int openScenes = data.getInt("openScenes");
            if (OneMTSDKUnityBridge.activity instanceof FragmentActivity) {
                IxriZaAccount.showHikitsugiManageView((FragmentActivity) OneMTSDKUnityBridge.activity, openScenes);
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Maps the Unity platform int to the SDK enum and returns getUserBindStatus's result. For
     * example, a platform equal to IxriZaAccountPlatform.GOOGLE selects IxriZaUserPlatform.GOOGLE.
     * A missing key makes getInt throw, and the method returns null.
     */
    Object u3d_getAccountBindStatus(JSONObject data){
        try {
            int platform = data.getInt("platform");

            IxriZaAccount.IxriZaUserPlatform userPlatform = null;
            // An int that matches none of the three constants leaves userPlatform null, and that
            // null is passed on as it is.
            switch (platform) {
                case IxriZaAccountPlatform.EMAIL:
                    userPlatform = IxriZaAccount.IxriZaUserPlatform.EMAIL;
                    break;
                case IxriZaAccountPlatform.FACEBOOK:
                    userPlatform = IxriZaAccount.IxriZaUserPlatform.FACEBOOK;
                    break;
                case IxriZaAccountPlatform.GOOGLE:
                    userPlatform = IxriZaAccount.IxriZaUserPlatform.GOOGLE;
                    break;
            }
            return IxriZaAccount.getUserBindStatus(userPlatform);
        }catch (Exception e){
        }
        return null;
    }

    Object u3d_isAccountBind(){
        return IxriZaAccount.isAccountBound();
    }

    /**
     * Reports Google bind results on code 204 with isSuccess and userInfo; it must be called
     * before a bind for that result to reach Unity.
     */
    Object u3d_registerGoogleBindListener(){
        IxriZaAccount.setOnGoogleBindListener(new OnGoogleBindListener() {
            @Override
            public void onBindSuccess(IxriZaUserInfo userInfo) {
                HashMap<String, Object> dataMap = new HashMap<>(2);
                dataMap.put("isSuccess",true);
                // userInfo crosses as its toString text, not as structured fields.
                dataMap.put("userInfo",userInfo.toString());
                OneMTSDKUnityBridge.nativeCallbackUnity(204, dataMap);
            }

            @Override
            public void onBindFailed() {
                HashMap<String, Object> dataMap = new HashMap<>(2);
                dataMap.put("isSuccess",false);
                // An empty string keeps the userInfo key present on failure, so both outcomes
                // share one shape.
                dataMap.put("userInfo","");
                OneMTSDKUnityBridge.nativeCallbackUnity(204, dataMap);
            }
        });
        return null;
    }

    /**
     * Only onLoginSuccess is overridden, so this listener sends Unity code 203 on success and
     * nothing on any other outcome.
     */
    Object u3d_registerGoogleLoginListener(){
        IxriZaAccount.setOnGoogleLoginListener(new OnGoogleLoginListener() {
            @Override
            public void onLoginSuccess() {
                HashMap<String, Object> dataMap = new HashMap<>(1);
                dataMap.put("isSuccess",true);
                OneMTSDKUnityBridge.nativeCallbackUnity(203, dataMap);
            }
        });
        return null;
    }

    /**
     * Expects {"achievement": id}; a missing key is caught and no unlock is made.
     */
    Object u3d_unlockGoogleAchievement(JSONObject data){
        try {
            String achievementId = data.getString("achievement");
            IxriZaAccount.unlockGoogleAchievement(achievementId);
        }catch (Exception e){}
        return null;
    }

    /**
     * Expects {"achievement": id, "step": n}; both keys are read before the call, so a missing
     * step means no increment at all.
     */
    Object u3d_incrementGoogleAchievement(JSONObject data){
        try {
            String achievementId = data.getString("achievement");
            int numSteps = data.getInt("step");
            IxriZaAccount.incrementGoogleAchievement(achievementId, numSteps);
        }catch (Exception e){}
        return null;
    }

    Object u3d_isGoogleAchievementUnlockable(){
        return IxriZaAccount.isGoogleAchievementUnlockable();
    }

    Object u3d_viewGoogleAchievementInfo(){
        IxriZaAccount.viewGoogleAchievementInfo();
        return null;
    }

    Object u3d_showGoogleVideoOverlay(){
        IxriZaAccount.showGoogleVideoOverlay();
        return null;
    }
    /**invalid callBack*/
    Object u3d_setAccountCallBack(){
        return null;
    }
}
