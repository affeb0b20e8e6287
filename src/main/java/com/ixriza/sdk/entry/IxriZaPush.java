package com.ixriza.sdk.entry;

import android.content.Intent;

import com.ixriza.sdk.unity.bridge.IxriZaUnityActivity;

/**
 * The push entry: the game's activity hands on each intent it is given.
 */
public final class IxriZaPush {

    private IxriZaPush() {
    }

    public static void checkPushMessage(IxriZaUnityActivity activity, Intent intent) {
    }
}
