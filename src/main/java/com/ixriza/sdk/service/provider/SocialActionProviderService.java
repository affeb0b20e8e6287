package com.ixriza.sdk.service.provider;

import android.app.Activity;
import android.content.Context;

/**
 * The social module's calls for the game and the other modules (found through ARouterUtil): web
 * pages, the FAQ, the community and the share URL of the settings.
 */
public interface SocialActionProviderService {

    void init(Context context);

    /** The community user id of the logged-in user; 0 until the community has given it. */
    long getSocialUserId();

    /** Opens the URL in the SDK's web page. */
    void openWebPage(Context context, String url);

    /** The share URL of the server config; "" when it has none. */
    String getSettingsShareUrl();

    /** Opens the FAQ question of the code. */
    void openFaqQuestion(String code);

    void openFeedback(Activity context, String faqId);

    void openMyIssues(Activity context, String faqId);

    /** Sends the game's player to the community. */
    void updateGamePlayer(String playerId, String playerNickName, String regionCode, String region, String levelId);
}
