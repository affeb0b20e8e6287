/*
 * One shared instance keeps the game's listener in a volatile field, so a listener set on one
 * thread is seen by the others; setting another replaces it, and setting null clears it.
 */
package com.ixriza.sdk.user.base;

/**
 * Holds the game's OnUserCallbackListener.
 */
public class UserCallbackManager {
    private static final UserCallbackManager instance = new UserCallbackManager();
    private volatile OnUserCallbackListener onUserCallbackListener;

    public static UserCallbackManager getInstance() {
        return instance;
    }

    public OnUserCallbackListener getOnUserCallbackListener() {
        return onUserCallbackListener;
    }

    public void setOnUserCallbackListener(OnUserCallbackListener listener) {
        onUserCallbackListener = listener;
    }

    /** Tells the game a platform (IxriZaAccountPlatform) was bound; nothing without a listener. */
    public void onUserBound(int platform) {
        // Read once, so the check and the call use the same listener even if another thread swaps
        // it in between.
        OnUserCallbackListener listener = onUserCallbackListener;
        if (listener != null) {
            listener.onUserBound(platform);
        }
    }
}
