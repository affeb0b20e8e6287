package com.ixriza.im.game;

import android.os.Bundle;

import com.ixriza.im.chat.IMIntentUtil;

/**
 * Stand-in for the IM chat SDK's game-script bridge (the SDK is not to be had here): only the call
 * that opens the chat with one target.
 */
public class IMLuaBridgeProxy {

    /**
     * Opens the chat of conversation type with targetId in the chat UI; args, when given, go to
     * the chat too.
     */
    public static void chatTargetId(String type, String targetId, Bundle args) {
        Bundle bundle = args == null ? new Bundle() : args;
        bundle.putString("type", type);
        bundle.putString("targetId", targetId);
        IMIntentUtil.restartIMFragment(bundle);
    }
}
