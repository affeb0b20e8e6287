/*
 * Connects the IM chat SDK and the marquee widget to Unity. One static callback, handed to
 * OneMTIMSDK.initIM by u3d_initIMSDK, turns IM events into maps and sends them through
 * nativeCallbackUnity on codes 1300 to 1304 and 1306; code 1305 comes from the share callback
 * class. The u3d_ methods read JSON parameters, some of them skipping work on empty or zero
 * values. They either call the SDK directly or post UI work to ChatManager's main handler, casting
 * the game activity to FragmentActivity. Each method returns null.
 */
package com.ixriza.sdk.unity.bridge;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.OneMTIMSDK;
import com.ixriza.im.game.IMLuaBridgeProxy;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.widgets.IxriZaMarquee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneMTIMBridge {

    /**
     * Static, so one instance serves every bridge object; it takes effect only once u3d_initIMSDK
     * passes it to initIM.
     */
    private static OneMTIMSDK.IMCallback callback = new OneMTIMSDK.IMCallback() {

        @Override
        public void onLatestMessages(JSONObject messages) {
            try {
                // The whole messages object is converted to a map unchanged, so Unity receives the
                // SDK's own field names on code 1303.
                Map<String, Object> map = GsonUtil.parseToMap(messages.toString());
                OneMTSDKUnityBridge.nativeCallbackUnity(1303, map);
            }catch (Exception e){
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onUnreadMessageCount(JSONObject object) {
            try {
                // 最新的未读消息数
                int totalUnreadCount = 0;
                // A missing count reports 0 rather than failing, but a count that is not an int
                // makes getInt throw, and then nothing is sent.
                if (object.has("count")) {
                    totalUnreadCount = object.getInt("count");
                }
                Map<String, Object> resultMap = new HashMap<>(1);
                resultMap.put("count", totalUnreadCount);

                OneMTSDKUnityBridge.nativeCallbackUnity(1302, resultMap);
            } catch (JSONException e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onParseMsgContent(JSONObject object) {
            try {
                // 消息内容
                String content = "";
                // Missing fields fall back to empty strings, so Unity always gets both keys on
                // code 1300. messageUid is sent as messageId, which is the id
                // u3d_parsedMessageContent later splits.
                if (object.has("content")) {
                    content = object.getString("content");
                }

                // 消息Id
                String messageId = "";
                if (object.has("messageUid")) {
                    messageId = object.getString("messageUid");
                }

                Map<String, Object> resultMap = new HashMap<>(2);
                resultMap.put("content", content);
                resultMap.put("messageId", messageId);

                OneMTSDKUnityBridge.nativeCallbackUnity(1300, resultMap);
            } catch (JSONException e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onPortraitClick(JSONObject object) {
            try {
                // 玩家帐号id
                String gameAccountId = "";
                if (object.has("gameUid")) {
                    gameAccountId = object.getString("gameUid");
                }

                // 游戏区服id
                String serverId = "";
                if (object.has("serverId")) {
                    serverId = object.getString("serverId");
                }

                // Initial capacity 2 with load factor 1 holds both entries without a resize.
                Map<String, Object> resultMap = new HashMap<>(2, 1);
                resultMap.put("gameUid", gameAccountId);
                resultMap.put("serverId", serverId);

                OneMTSDKUnityBridge.nativeCallbackUnity(1304, resultMap);
            } catch (JSONException e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onMessageItemClick(JSONObject object) {
            try {
                // 信息内容
                String messageJson = "";
                // Only the content string goes to Unity on code 1301; a missing content sends an
                // empty string.
                if (object.has("content")) {
                    messageJson = object.getString("content");
                }

                Map<String, Object> resultMap = new HashMap<>(1);
                resultMap.put("content", messageJson);

                OneMTSDKUnityBridge.nativeCallbackUnity(1301, resultMap);
            } catch (JSONException e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        @Override
        public void onUIChanged(boolean isShow) {
            Map<String, Object> map = new HashMap<>(1);
            map.put("visible", isShow);

            OneMTSDKUnityBridge.nativeCallbackUnity(1306, map);
        }
    };

    /**
     * Expects {count, targetId, conversationType}. Only a count of exactly 0 or an empty targetId
     * returns early, so a negative count still reaches the SDK. The messages are not returned
     * here.
     */
    Object u3d_getLatestMessages(JSONObject params){
        try {
            int messageCount = params.getInt("count");
            if(messageCount == 0){
                return null;
            }
            String targetId = params.getString("targetId");
            if (targetId.isEmpty()) {
                return null;
            }
            int conversationType = params.getInt("conversationType");
            OneMTIMSDK.getLatestMessages(targetId, conversationType, messageCount);

        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    /**
     * An empty address returns early, and setTempAddress is not called.
     */
    Object u3d_setTempAddress(JSONObject params){
        try {
            String address = params.getString("address");
            if (address.isEmpty()) {
                return null;
            }
            OneMTIMSDK.setTempAddress(address);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    /**
     * This passes callback to the SDK, so it must run before any IM event can reach Unity; the
     * init callback itself only logs and sends nothing to Unity.
     */
    Object u3d_initIMSDK(){
        try {
            OneMTIMSDK.initIM(IxriZaCore.getApplication(), new OneMTIMSDK.IIMInitCallback() {
                @Override
                public void onComplete() {
                    Log.e("OneMTIM", "unity_init:onComplete");
                }

                @Override
                public void onFailure(String code, String message) {
                    Log.e("OneMTIM", "unity_init:onFailure");
                }
            }, callback);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_startChatUI(){
        try {
            // Only the posting is inside the try; the lambda runs later on the handler, outside
            // this catch.
            ChatManager.Instance().getMainHandler().post(() -> {
                IMIntentUtil.startIMFragment((FragmentActivity) IxriZaCore.getGameActivity(), new Bundle());
            });
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_startChatUIWithAnimated(JSONObject params){
        try {
            // Unlike u3d_startChatUI, this calls IMIntentUtil on the calling thread rather than
            // posting.
            IMIntentUtil.showAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable t) {
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    /**
     * A missing type defaults to 0 and a missing targetId to an empty string; the type is passed
     * as its decimal string, so 1 becomes "1".
     */
    Object u3d_startDetailChatUI(JSONObject params){
        try {
            // 聊天类型
            int conversationType = 0;
            if (params.has("type")) {
                conversationType = params.getInt("type");
            }

            String toUserId = "";
            if (params.has("targetId")) {
                toUserId = params.getString("targetId");
            }

            IMLuaBridgeProxy.chatTargetId(String.valueOf(conversationType), toUserId, null);
        }
        catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_hideChatUIWithAnimated(JSONObject params){
        try {
            IMIntentUtil.hideAllIMFragment((FragmentActivity) IxriZaCore.getGameActivity());
        } catch (Throwable t) {
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_destroyChatUI(){
        // Here the try sits inside the posted lambda, so errors while destroying the fragments are
        // logged on the handler thread.
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                IMIntentUtil.destroyAllUIFragment((FragmentActivity) IxriZaCore.getGameActivity());
            } catch (Throwable t) {
                LogUtil.e(Log.getStackTraceString(t));
            }
        });
        return null;
    }

    Object u3d_offline(){
        try{
            OneMTIMSDK.offline((FragmentActivity) IxriZaCore.getGameActivity());
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_shareChatUI(){
        ChatManager.Instance().getMainHandler().post(() -> {
            try {
                FragmentActivity activity = (FragmentActivity) IxriZaCore.getGameActivity();
                Bundle bundle = new Bundle();

                // Inside the lambda, this is the OneMTIMBridge instance, because a lambda has no
                // this of its own; OneMTIMShareCallBack reports the chosen target to Unity on code
                // 1305.
                bundle.putParcelable("callback",
                        new CallBack(new OneMTIMShareCallBack(this)));

                IMIntentUtil.startShareSelectListFragment(activity, bundle);
            } catch (Throwable t) {
                LogUtil.e(Log.getStackTraceString(t));
            }
        });
        return null;
    }

    /**
     * Expects {messageId, showContent}, and both must be non-empty or the method logs and returns.
     * An id with no underscore, or with a tail that is not a number, throws and is only logged.
     */
    Object u3d_parsedMessageContent(JSONObject params){
        try {
            String messageUid = "";
            if (params.has("messageId")) {
                messageUid = params.getString("messageId");
            }

            String showContent = "";
            if (params.has("showContent")) {
                showContent = params.getString("showContent");
            }

            if (TextUtils.isEmpty(messageUid)) {
                Log.e("OneMTIM", "messageId is empty");
                return null;
            }

            if (TextUtils.isEmpty(showContent)) {
                Log.e("OneMTIM", "showContent is empty");
                return null;
            }

            // The id is split at the last underscore, so "room_42_17" gives targetId "room_42" and
            // index 17.
            int index = messageUid.lastIndexOf("_");
            String targetId = messageUid.substring(0, index);
            long messageIndex = Long.parseLong(messageUid.substring(index + 1));

            OneMTIMSDK.parseMsgContentCallBack(targetId, messageIndex, showContent);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_setShowExpandSwitch(JSONObject params){
        try {
            boolean isShow = params.getBoolean("isShow");
            OneMTIMSDK.setShowExpandSwitch(isShow);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_setAlpha(JSONObject params){
        try {
            // getDouble accepts any JSON number, narrowed to float and passed on without a range
            // check.
            float alpha = (float)params.getDouble("alpha");
            OneMTIMSDK.setAlpha(alpha);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_setBlurRadius(JSONObject params){
        try {
            float radius = (float)params.getDouble("radius");
            OneMTIMSDK.setBlurRadius(radius);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_setShowBlackSwitch(JSONObject params){
        try{
            boolean isShow = params.getBoolean("isShow");
            OneMTIMSDK.setShowBlackSwitch(isShow);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_setMarqueeConfig(JSONObject params){
        try{
            // All five values are read before anything is posted, so a missing key leaves the
            // config untouched; displayInterval and dismissTimeInterval become the enter and exit
            // intervals.
            float speed = (float) params.getDouble("speed");
            int repeatCount = params.getInt("repeatCount");
            float originY = (float) params.getDouble("originY");
            float enterInterval = (float) params.getDouble("displayInterval");
            float exitInterval = (float) params.getDouble("dismissTimeInterval");

            // The values are effectively final locals captured by the lambda, which applies them
            // on the main handler.
            ChatManager.Instance().getMainHandler().post(() -> {
                IxriZaMarquee.setMarqueeConfig((FragmentActivity) IxriZaCore.getGameActivity(),
                        speed, repeatCount, originY, enterInterval, exitInterval);
            });
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    Object u3d_addMarqueeMessages(JSONObject params){
        try{
            JSONArray messages = params.getJSONArray("messages");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < messages.length(); i++){
                // Each element is cast to String, so a number in the array throws
                // ClassCastException and none of the messages are added.
                list.add((String) messages.get(i));
            }
            IxriZaMarquee.addMarqueeMessages(list);
        }catch (Throwable t){
            LogUtil.e(Log.getStackTraceString(t));
        }
        return null;
    }

    /**
     * This method and the two after it have no try/catch, so any exception from the marquee goes
     * back to the caller.
     */
    Object u3d_hiddenMarquee(){
        IxriZaMarquee.hideMarquee();
        return null;
    }

    Object u3d_showMarquee(){
        IxriZaMarquee.showMarquee();
        return null;
    }

    Object u3d_clearMarquee(){
        IxriZaMarquee.clearMarqueeMessages();
        return null;
    }
}
