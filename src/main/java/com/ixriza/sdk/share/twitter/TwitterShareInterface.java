/*
 * Shares a link, an optional image URL and a shortened title to Twitter through the TweetComposer
 * intent, which is started for a result. onActivityResult maps that result to the inherited
 * finish, success, cancel or failure callbacks. Photo sharing is always rejected with code 4.
 */
package com.ixriza.sdk.share.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.share.base.PictureUrlShareInterface;
import com.ixriza.sdk.share.base.ShareViewModel;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;

public class TwitterShareInterface extends PictureUrlShareInterface {

    /**
     * Limit on the title plus its trailing space; a longer title is cut and ends in "... ".
     */
    private static final int MAX_SHARE_LENGTH = 100;

    /**
     * Request code that onActivityResult matches to recognize the composer's result; other codes
     * are ignored.
     */
    private static final int REQUEST_CODE = 1001;

    @Override
    public ShareViewModel getViewModel() {
        if (null == mViewModel) {
            mViewModel = new ShareViewModel();
            mViewModel.setIconResId(R.drawable.omt_sdk_share_twitter);
            mViewModel.setNameResId(R.string.sdk_twitter_info);
        }
        return mViewModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    triggerOnShareFinish();
                    triggerOnShareSuccess();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    triggerOnShareFinish();
                    triggerOnShareCancel();
                } else {
                    // Any other result reports failure 9 with the code as text and does not
                    // trigger finish.
                    triggerOnShareFailure(9, "" + resultCode);
                }
                break;
        }
    }

    @Override
    protected void onPictureUrlShare(Activity activity, String shareImageUrl) {
        try {
            TweetComposer.Builder builder = new TweetComposer.Builder(activity);
            // An invalid or null URL throws here and ends in failure 8.
            builder.url(new URL(mShareInfo.getUrl()));
            if (!StringUtil.isEmpty(shareImageUrl)) {
                builder.image(Uri.parse(shareImageUrl));
            }
            String message;
            // A 120-character title gives extra = 120+1-100+4 = 25 and reserved = 95, so the
            // message is 95 characters plus "... ", 99 in all. A 99-character title plus its space
            // is exactly 100 and is kept whole.
            if ((mShareInfo.getTitle().length() + 1) > MAX_SHARE_LENGTH) {
                int extraLenght = mShareInfo.getTitle().length() + 1 - MAX_SHARE_LENGTH + 4;
                int reservedLength = mShareInfo.getTitle().length() - extraLenght;
                message = mShareInfo.getTitle().substring(0, reservedLength) + "... ";
            } else {
                message = mShareInfo.getTitle() + " ";
            }
            builder.text(message);
            activity.startActivityForResult(builder.createIntent(), REQUEST_CODE);
        } catch (Exception e) {
            IxriZaLogger.logError(e);
            triggerOnShareFailure(8, "exception");
        }
    }

    @Override
    public void onSharePhoto(Activity context, ShareInfo shareInfo) {
        triggerOnShareFailure(4, "not support share");
    }

    @Override
    public String getPlatform() {
        return "twitter";
    }
}
