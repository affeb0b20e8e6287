package com.ixriza.sdk.callback.share;

/**
 * The game's share callback. onShareFinish comes when the share screen was started (the system
 * chooser) or closed (the Twitter composer, followed by onShareSuccess or onShareCancel);
 * onShareFailure comes alone.
 */
public interface ShareCallback {

    void onShareFinish();

    void onShareSuccess();

    void onShareCancel();

    void onShareFailure(int code, String message);
}
