package com.ixriza.im.chat;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixriza.im.chat.ui.share.CallBack;
import com.ixriza.im.entry.OneMTIMSDK;

import java.lang.ref.WeakReference;
import java.util.function.BiFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IM chat SDK's UI entry (the SDK is not to be had here): a plain chat fragment
 * over the activity's content, shown, hidden and removed, each change told to
 * OneMTIMSDK.uiChanged; and the share list, where the player picks the target the example or a
 * test names (shareTargetId, shareTargetType).
 */
public class IMIntentUtil {
    private static final String TAG = "IMStandIn";
    private static final String CHAT_TAG = "im_chat";

    /** The share target the player picks in the share list; none while null. */
    public static String shareTargetId;
    public static int shareTargetType;

    private static WeakReference<FragmentActivity> chatActivity = new WeakReference<>(null);

    /**
     * Puts the chat (with the bundle's "targetId", if any) over the content, in place of an
     * earlier one.
     */
    public static void startIMFragment(FragmentActivity activity, Bundle bundle) {
        chatActivity = new WeakReference<>(activity);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment old = manager.findFragmentByTag(CHAT_TAG);
        if (old != null) {
            transaction.remove(old);
        }
        Fragment chat = new ChatFragment();
        chat.setArguments(bundle);
        transaction.add(android.R.id.content, chat, CHAT_TAG).commitNow();
        OneMTIMSDK.uiChanged(true);
    }

    /**
     * Starts the chat again with bundle on the activity of the last chat UI.
     */
    public static void restartIMFragment(Bundle bundle) {
        FragmentActivity activity = chatActivity.get();
        if (activity == null) {
            Log.e(TAG, "no chat UI to open the chat on");
            return;
        }
        startIMFragment(activity, bundle);
    }

    public static void showAllIMFragment(FragmentActivity activity) {
        change(activity, true, FragmentTransaction::show);
    }

    public static void hideAllIMFragment(FragmentActivity activity) {
        change(activity, false, FragmentTransaction::hide);
    }

    public static void destroyAllUIFragment(FragmentActivity activity) {
        change(activity, false, FragmentTransaction::remove);
    }

    private static void change(FragmentActivity activity, boolean visible,
                               BiFunction<FragmentTransaction, Fragment, FragmentTransaction> action) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment chat = manager.findFragmentByTag(CHAT_TAG);
        if (chat == null) {
            return;
        }
        action.apply(manager.beginTransaction(), chat).commitNow();
        OneMTIMSDK.uiChanged(visible);
    }

    /**
     * Opens the share list; the player's pick goes to the bundle's "callback" as
     * {"targetId", "type"}.
     */
    public static void startShareSelectListFragment(FragmentActivity activity, Bundle bundle) {
        CallBack callBack = bundle.getParcelable("callback");
        if (shareTargetId == null || callBack == null) {
            Log.e(TAG, "share list closed with no target picked");
            return;
        }
        try {
            callBack.getCallBack().gameUid(new JSONObject().put("targetId", shareTargetId)
                    .put("type", shareTargetType).toString());
        } catch (JSONException | RemoteException e) {
            Log.e(TAG, "share pick not sent", e);
        }
    }

    /** The plain chat screen: the chat with its target, or the chat list when none is given. */
    public static class ChatFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            String targetId = requireArguments().getString("targetId");
            view.setText(targetId == null ? "chats" : "chat " + targetId);
            return view;
        }
    }
}
