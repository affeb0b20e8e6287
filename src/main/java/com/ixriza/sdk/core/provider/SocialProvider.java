package com.ixriza.sdk.core.provider;

import android.app.Activity;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

/**
 * The social module's actions, for modules that cannot depend on it; nothing happens in a build
 * without it.
 */
public class SocialProvider {

    /** The player's issues of the FAQ entry faqId. */
    public static void openMyIssues(Activity activity, String faqId) {
        SocialActionProviderService service = ARouterUtil.navigation(SocialActionProviderService.class);
        if (service != null) {
            service.openMyIssues(activity, faqId);
        }
    }
}
