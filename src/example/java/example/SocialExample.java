package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * The game's social and push calls (social has no Unity bridge), run by name like a bridge:
 * -Dcalls='example.SocialExample u3d_openFaqQuestion {"code":"101011"}'. A call that opens a web
 * page returns the page the SDK's web view loads, and whether the H5 preload serves it.
 */
public class SocialExample {
    private final SocialActionProviderService social = ARouterUtil.navigation(SocialActionProviderService.class);

    public String u3d_openWebPage(JSONObject json) {
        social.openWebPage(OneMTSDKUnityBridge.activity, json.optString("url"));
        return opened();
    }

    public String u3d_openFaqQuestion(JSONObject json) {
        social.openFaqQuestion(json.optString("code"));
        return opened();
    }

    public String u3d_openFeedback(JSONObject json) {
        social.openFeedback(OneMTSDKUnityBridge.activity, json.optString("faqId"));
        return opened();
    }

    public String u3d_openMyIssues(JSONObject json) {
        social.openMyIssues(OneMTSDKUnityBridge.activity, json.optString("faqId"));
        return opened();
    }

    /** 0 until the community has answered: call it again after a login. */
    public long u3d_getSocialUserId() {
        return social.getSocialUserId();
    }

    public String u3d_getSettingsShareUrl() {
        return social.getSettingsShareUrl();
    }

    /** {"playerId", "playerNickName", "regionCode", "region", "levelId"} */
    public void u3d_updateGamePlayer(JSONObject json) {
        social.updateGamePlayer(json.optString("playerId"), json.optString("playerNickName"), json.optString("regionCode"),
                json.optString("region"), json.optString("levelId"));
    }

    /** {"playerId", "playerName", "serverId"}: the game reports its player online. */
    public void u3d_playerOnline(JSONObject json) {
        IxriZaCore.setGameUserInfo(json.optString("playerId"), json.optString("playerName"), json.optString("serverId"));
    }

    /** {"action", "data"}: a push message's intent handed to the game's activity (onNewIntent). */
    public String u3d_push(JSONObject json) {
        Intent push = new Intent().putExtra(IxriZaPush.EXTRA_ACTION, json.optString("action")).putExtra(IxriZaPush.EXTRA_DATA, json.optString("data"));
        new Instrumentation().callActivityOnNewIntent(OneMTSDKUnityBridge.activity, push);
        return opened();
    }

    /** Opens the web page the last call started, if any. */
    private String opened() {
        Intent intent = shadowOf(OneMTSDKUnityBridge.activity).getNextStartedActivity();
        if (intent == null) {
            return "nothing started";
        }
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        WebResourceResponse kept = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        return "web page " + url + (kept == null ? "" : " (served from the H5 preload)");
    }
}
