package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.entry.IxriZaShare;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The game's share calls (share has no Unity bridge), run by name like a bridge:
 * -Dcalls='example.ShareExample u3d_share {...}'. Each returns the intent the share started;
 * the game's share callback prints "[share] ...".
 */
public class ShareExample {
    /** The intent of the last share, answered by u3d_composerResult as the composer would. */
    private Intent started;

    private final ShareCallback callback = new ShareCallback() {
        public void onShareFinish() {
            System.out.println("[share] finish");
        }

        public void onShareSuccess() {
            System.out.println("[share] success");
        }

        public void onShareCancel() {
            System.out.println("[share] cancel");
        }

        public void onShareFailure(int code, String message) {
            System.out.println("[share] failure " + code + " " + message);
        }
    };

    /** {"platform": "twitter"|"more", "title", "content", "url", "pictureUrl"}: IxriZaShare.share. */
    public String u3d_share(JSONObject json) {
        IxriZaShare.share(OneMTSDKUnityBridge.activity, json.optString("platform"), new ShareInfo()
                .setTitle(json.optString("title")).setContent(json.optString("content"))
                .setUrl(json.optString("url")).setPictureUrl(json.optString("pictureUrl", null)), callback);
        return started();
    }

    /**
     * {"platform": "more", "bitmap": true}: IxriZaShare.sharePhoto of a small bitmap (none without
     * "bitmap"), on a device with its storage mounted where the player allowed storage access.
     */
    public String u3d_sharePhoto(JSONObject json) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(OneMTSDKUnityBridge.activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareInfo shareInfo = new ShareInfo();
        if (json.optBoolean("bitmap")) {
            shareInfo.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        IxriZaShare.sharePhoto(OneMTSDKUnityBridge.activity, json.optString("platform"), shareInfo, callback);
        return started();
    }

    /** {"resultCode": -1 (OK) | 0 (CANCELED) | other}: the composer's result to the game's activity. */
    public String u3d_composerResult(JSONObject json) {
        shadowOf(OneMTSDKUnityBridge.activity).receiveResult(started, json.optInt("resultCode"), null);
        return "resultCode " + json.optInt("resultCode");
    }

    private String started() {
        Intent intent = shadowOf(OneMTSDKUnityBridge.activity).getNextStartedActivity();
        if (intent == null) {
            return "nothing started";
        }
        started = intent;
        return intent.getAction() + " " + intent.getType() + " package=" + intent.getPackage()
                + " text=" + intent.getStringExtra(Intent.EXTRA_TEXT) + " stream=" + intent.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
