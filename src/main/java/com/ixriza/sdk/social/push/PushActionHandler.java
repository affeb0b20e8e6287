package com.ixriza.sdk.social.push;

import android.app.Activity;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

/**
 * Carries out a push message's action on the game's activity: "openWebPage" (data: the URL),
 * "openFaqQuestion" (data: the question's code), "openFeedback" and "openMyIssues" (data: the FAQ
 * id). Other actions are logged and dropped.
 */
public final class PushActionHandler {

    private PushActionHandler() {
    }

    public static void handle(String action, String data) {
        SocialActionProviderService social = ARouterUtil.navigation(SocialActionProviderService.class);
        Activity activity = IxriZaCore.getGameActivity();
        switch (action) {
            case "openWebPage":
                social.openWebPage(activity, data);
                break;
            case "openFaqQuestion":
                social.openFaqQuestion(data);
                break;
            case "openFeedback":
                social.openFeedback(activity, data);
                break;
            case "openMyIssues":
                social.openMyIssues(activity, data);
                break;
            default:
                LogUtil.e("Unknown push action: " + action);
        }
    }
}
