package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Context;

/**
 * The social module's actions for the other modules (found through ARouterUtil): web pages, the
 * FAQ, feedback and the player's issues, and the community's player.
 */
public interface SocialActionProviderService {

    void init(Context context);

    long getSocialUserId();

    void openWebPage(Context context, String url);

    String getSettingsShareUrl();

    void openFaqQuestion(String type);

    void openFeedback(Activity context, String faqId);

    void openMyIssues(Activity context, String faqId);

    void updateGamePlayer(String playerId, String playerNickName, String regionCode, String region, String levelId);
}
