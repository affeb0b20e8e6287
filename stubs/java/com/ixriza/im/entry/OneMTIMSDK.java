package com.ixriza.im.entry;

import android.app.Application;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM chat SDK's entry (the SDK is a separate product, not to be had here). It
 * keeps in memory the messages it is handed per conversation target (receiveMessage, called by
 * the example and the tests) and answers the game from them through the IMCallback of initIM;
 * the game's settings are kept as given.
 */
public class OneMTIMSDK {
    private static final String TAG = "IMStandIn";

    /** The events the IM SDK sends the game. */
    public interface IMCallback {
        void onLatestMessages(JSONObject messages);

        void onUnreadMessageCount(JSONObject object);

        void onParseMsgContent(JSONObject object);

        void onPortraitClick(JSONObject object);

        void onMessageItemClick(JSONObject object);

        void onUIChanged(boolean isShow);
    }

    public interface IIMInitCallback {
        void onComplete();

        void onFailure(String code, String message);
    }

    /** Per target, the messages by index: {"messageUid": "<targetId>_<index>", "content"}. */
    private static final Map<String, TreeMap<Long, JSONObject>> messages = new ConcurrentHashMap<>();
    private static IMCallback callback;
    private static int unreadCount;

    public static String tempAddress;
    public static boolean showExpandSwitch;
    public static boolean showBlackSwitch;
    public static float alpha = 1f;
    public static float blurRadius;
    public static boolean online;

    public static void initIM(Application application, IIMInitCallback initCallback, IMCallback imCallback) {
        if (application == null) {
            initCallback.onFailure("-1", "no application");
            return;
        }
        callback = imCallback;
        online = true;
        initCallback.onComplete();
        reportUnreadCount();
    }

    /** The callback given to initIM, through which the chat UI reports the player's taps. */
    public static IMCallback getCallback() {
        return callback;
    }

    /**
     * A message arriving for targetId; it counts as unread until the chat UI is shown.
     */
    public static void receiveMessage(String targetId, long index, String content) {
        try {
            JSONObject message = new JSONObject().put("messageUid", targetId + "_" + index).put("content", content);
            messages.computeIfAbsent(targetId, t -> new TreeMap<>()).put(index, message);
            unreadCount++;
            reportUnreadCount();
        } catch (JSONException e) {
            Log.e(TAG, "bad message", e);
        }
    }

    /**
     * Answers with {"targetId", "conversationType", "messages"}: the last count messages held for
     * targetId, oldest first.
     */
    public static void getLatestMessages(String targetId, int conversationType, int count) {
        if (callback == null) {
            Log.e(TAG, "getLatestMessages before initIM");
            return;
        }
        List<JSONObject> held = new ArrayList<>(messages.getOrDefault(targetId, new TreeMap<>()).values());
        int from = Math.min(held.size(), Math.max(0, held.size() - count));
        try {
            callback.onLatestMessages(new JSONObject().put("targetId", targetId)
                    .put("conversationType", conversationType)
                    .put("messages", new JSONArray(held.subList(from, held.size()))));
        } catch (JSONException e) {
            Log.e(TAG, "bad answer", e);
        }
    }

    /**
     * The game's text for message index of targetId: kept as the message's showContent and
     * reported back with the message's id. An unknown message is logged.
     */
    public static void parseMsgContentCallBack(String targetId, long index, String showContent) {
        JSONObject message = messages.getOrDefault(targetId, new TreeMap<>()).get(index);
        if (message == null || callback == null) {
            Log.e(TAG, "no message " + index + " for " + targetId);
            return;
        }
        try {
            message.put("showContent", showContent);
            callback.onParseMsgContent(new JSONObject().put("messageUid", message.getString("messageUid"))
                    .put("content", showContent));
        } catch (JSONException e) {
            Log.e(TAG, "bad message", e);
        }
    }

    /**
     * Told by the chat UI when it is shown or hidden; showing it reads the unread messages.
     */
    public static void uiChanged(boolean visible) {
        if (callback == null) {
            return;
        }
        callback.onUIChanged(visible);
        if (visible && unreadCount > 0) {
            unreadCount = 0;
            reportUnreadCount();
        }
    }

    private static void reportUnreadCount() {
        if (callback == null) {
            return;
        }
        try {
            callback.onUnreadMessageCount(new JSONObject().put("count", unreadCount));
        } catch (JSONException e) {
            Log.e(TAG, "bad count", e);
        }
    }

    /** Leaves the IM server; the chat UI closes. */
    public static void offline(FragmentActivity activity) {
        online = false;
        IMIntentUtil.destroyAllUIFragment(activity);
    }

    public static void setTempAddress(String address) {
        tempAddress = address;
    }

    public static void setShowExpandSwitch(boolean show) {
        showExpandSwitch = show;
    }

    public static void setShowBlackSwitch(boolean show) {
        showBlackSwitch = show;
    }

    public static void setAlpha(float value) {
        alpha = value;
    }

    public static void setBlurRadius(float radius) {
        blurRadius = radius;
    }
}
