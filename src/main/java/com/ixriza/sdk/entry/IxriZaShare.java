package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.share.base.BaseShareInterface;
import com.ixriza.sdk.share.more.MoreShareInterface;
import com.ixriza.sdk.share.twitter.TwitterShareInterface;

/**
 * The game's share calls. The platform ("twitter", "more") picks the share interface; its outcome
 * reaches the game's callback.
 */
public final class IxriZaShare {
    /** The interface of the last share started; it is handed the activity results. */
    private static BaseShareInterface currentShare;

    private IxriZaShare() {
    }

    /**
     * Shares shareInfo's link (title, content, url, picture URL) on platform.
     */
    public static void share(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        BaseShareInterface shareInterface = start(platform, shareInfo, callback);
        if (shareInterface != null) {
            shareInterface.onShare(activity);
        }
    }

    /**
     * Shares shareInfo's photo (image path, else bitmap) on platform.
     */
    public static void sharePhoto(Activity activity, String platform, ShareInfo shareInfo, ShareCallback callback) {
        BaseShareInterface shareInterface = start(platform, shareInfo, callback);
        if (shareInterface != null) {
            shareInterface.onSharePhoto(activity, shareInfo);
        }
    }

    /**
     * The interface whose getPlatform() is platform, given the share; an unknown platform is
     * failure 4 and gives null.
     */
    private static BaseShareInterface start(String platform, ShareInfo shareInfo, ShareCallback callback) {
        for (BaseShareInterface shareInterface : new BaseShareInterface[]{new TwitterShareInterface(), new MoreShareInterface()}) {
            if (shareInterface.getPlatform().equals(platform)) {
                shareInterface.setShareInfo(shareInfo, callback);
                currentShare = shareInterface;
                return shareInterface;
            }
        }
        callback.onShareFailure(4, "not support share");
        return null;
    }

    /**
     * Called by IxriZaUnityActivity.onActivityResult: the result goes to the interface that started
     * the last share (the Twitter composer's result).
     */
    public static void onShareResult(int requestCode, int resultCode, Intent data) {
        if (currentShare != null) {
            currentShare.onActivityResult(requestCode, resultCode, data);
        }
    }
}
