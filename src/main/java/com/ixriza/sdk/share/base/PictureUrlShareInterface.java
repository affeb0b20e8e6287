package com.ixriza.sdk.share.base;

import android.app.Activity;

/**
 * A platform that shares a link with a picture given by its URL.
 */
public abstract class PictureUrlShareInterface extends BaseShareInterface {

    /**
     * Shares with the share's picture URL, "" when it has none.
     */
    @Override
    public void onShare(Activity context) {
        String pictureUrl = mShareInfo.getPictureUrl();
        onPictureUrlShare(context, pictureUrl == null ? "" : pictureUrl);
    }

    protected abstract void onPictureUrlShare(Activity activity, String shareImageUrl);
}
