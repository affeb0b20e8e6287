package com.ixriza.im.client.remote;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the IM chat SDK's chat manager (the SDK is not to be had here): only its handler
 * on the main looper, where the chat UI work runs.
 */
public class ChatManager {
    private static final ChatManager INSTANCE = new ChatManager();

    public static ChatManager Instance() {
        return INSTANCE;
    }

    public Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
