package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * One share platform. IxriZaShare hands it the game's ShareInfo and callback, then calls onShare or
 * onSharePhoto; the platform tells the game the outcome through the triggerOnShare methods.
 */
public abstract class BaseShareInterface {
    protected ShareInfo mShareInfo;
    protected ShareViewModel mViewModel;
    private ShareCallback mShareCallback;

    public void setShareInfo(ShareInfo shareInfo, ShareCallback callback) {
        mShareInfo = shareInfo;
        mShareCallback = callback;
    }

    public abstract void onShare(Activity context);

    public abstract void onSharePhoto(Activity context, ShareInfo shareInfo);

    public abstract String getPlatform();

    /**
     * A result of an activity the platform started; a platform that starts none ignores it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public ShareViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Drops the share and the game's callback, so nothing more reaches the game.
     */
    public void release() {
        mShareInfo = null;
        mShareCallback = null;
    }

    protected void triggerOnShareFinish() {
        if (mShareCallback != null) {
            mShareCallback.onShareFinish();
        }
    }

    protected void triggerOnShareSuccess() {
        if (mShareCallback != null) {
            mShareCallback.onShareSuccess();
        }
    }

    protected void triggerOnShareCancel() {
        if (mShareCallback != null) {
            mShareCallback.onShareCancel();
        }
    }

    protected void triggerOnShareFailure(int code, String message) {
        if (mShareCallback != null) {
            mShareCallback.onShareFailure(code, message);
        }
    }

    /**
     * Reports a share handed to another app (the system chooser) with its platform and link.
     */
    protected void reportShareOtherToKafka() {
        Map<String, String> map = new HashMap<>();
        map.put("platform", getPlatform());
        map.put("title", mShareInfo.getTitle());
        map.put("url", mShareInfo.getUrl());
        IxriZaLogger.logInfo("shareOther", map);
    }
}
