package com.ixriza.sdk.entry;

import android.content.Intent;

import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.unity.bridge.IxriZaUnityActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The push entry: the game's activity hands on each intent it is given. A push message's intent
 * carries its action and data as extras; they are posted as a PushHandleEvent.
 */
public final class IxriZaPush {
    /** The extras of a push message's intent. */
    public static final String EXTRA_ACTION = "pushAction";
    public static final String EXTRA_DATA = "pushData";

    private IxriZaPush() {
    }

    /**
     * Posts the push message an intent carries; an intent without a push action posts nothing.
     */
    public static void checkPushMessage(IxriZaUnityActivity activity, Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_ACTION)) {
            EventBus.getDefault().post(new PushHandleEvent(intent.getStringExtra(EXTRA_ACTION), intent.getStringExtra(EXTRA_DATA)));
        }
    }
}
