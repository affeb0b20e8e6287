/*
 * Serves social features to other modules through SocialActionProviderService by forwarding each
 * call to CommunityManager, FAQManager, the server config or SocialWebViewActivity. init does
 * nothing.
 */
package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.social.community.CommunityManager;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

public class SocialActionProviderServiceImpl implements SocialActionProviderService {

    @Override
    public void init(Context context) {
    }

    @Override
    public long getSocialUserId() {
        return CommunityManager.getInstance().getCommunityUserId();
    }

    @Override
    public void openWebPage(Context context, String url) {
        // A null context or an empty URL is ignored without any callback.
        if (null == context || TextUtils.isEmpty(url)) {
            return;
        }
        Intent startIntent = new Intent(context, SocialWebViewActivity.class);
        // The page address travels under the "Url" extra key.
        startIntent.putExtra("Url", url);
        context.startActivity(startIntent);
    }

    @Override
    public String getSettingsShareUrl() {
        String shareUrl = ServerConfigManager.getInstance().getServerConfig().getShareUrl();
        // A missing share URL becomes an empty string, so callers get no null from this method.
        return null == shareUrl ? "" : shareUrl;
    }

    @Override
    public void openFaqQuestion(String code) {
        // Uses the current game activity instead of one supplied by the caller, and passes "game"
        // as the last argument.
        FAQManager.getInstance().showSingleFAQWithCode(IxriZaCore.getGameActivity(), code, "game");
    }

    @Override
    public void openFeedback(Activity context, String faqId) {
        // The feedback and issue screens open on the caller's activity, with the FAQ id passed on
        // unchanged.
        FAQManager.getInstance().showFeedbackFlow(context, faqId);
    }

    @Override
    public void openMyIssues(Activity context, String faqId) {
        FAQManager.getInstance().showMyIssues(context, faqId);
    }

    @Override
    public void updateGamePlayer(String playerId, String playerNickName, String regionCode, String region, String levelId) {
        CommunityManager.getInstance().updateGamePlayer(playerId, playerNickName, regionCode, region, levelId);
    }
}
