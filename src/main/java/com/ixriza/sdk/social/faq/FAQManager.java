package com.ixriza.sdk.social.faq;

import android.app.Activity;
import android.net.Uri;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.http.SdkUrlInterceptor;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.provider.AccountProvider;
import com.ixriza.sdk.core.util.GsonUtil;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The FAQ: its pages (the "faqH5" module's site) open in the SDK's web page, carrying the game,
 * the language, the user and whether to show the aid (contact support) entry. That aid config is
 * asked of the "faq" module after each login and kept.
 */
public class FAQManager {
    private static final FAQManager instance = new FAQManager();
    private volatile boolean showAid;

    interface FAQApiService {
        @POST("faq/aidConfig")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.FAQ)
        Observable<SdkHttpResult> getAidConfig(@Body RequestBody body);
    }

    public static FAQManager getInstance() {
        return instance;
    }

    /**
     * Opens the FAQ question of the code; source says where it is opened from ("game").
     */
    public void showSingleFAQWithCode(Activity activity, String code, String source) {
        open(activity, page("question").appendQueryParameter("code", code).appendQueryParameter("source", source));
    }

    public void showFeedbackFlow(Activity activity, String faqId) {
        open(activity, page("feedback").appendQueryParameter("faqId", faqId));
    }

    public void showMyIssues(Activity activity, String faqId) {
        open(activity, page("myIssues").appendQueryParameter("faqId", faqId));
    }

    /**
     * Asks the logged-in user's aid config; a failure keeps the one held before.
     */
    public void requestIsShowAidConfig() {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", AccountProvider.getUserId());
        params.put("sessionid", AccountProvider.getSessionId());
        IxriZaHttp.execute(() -> IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ), FAQApiService.class)
                .getAidConfig(SdkRequestBodyFactory.createRequestBody(params)), new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                showAid = Boolean.TRUE.equals(GsonUtil.parseToMap(data).get("showAid"));
            }
        });
    }

    /** A page of the FAQ site ("faqH5" has no trailing slash). */
    private Uri.Builder page(String name) {
        return Uri.parse(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.FAQ_H5) + "/faq/" + name).buildUpon()
                .appendQueryParameter("appid", IxriZaCore.getGameAppId())
                .appendQueryParameter("lang", IxriZaCore.getGameLanguageStr())
                .appendQueryParameter("userid", AccountProvider.getUserId())
                .appendQueryParameter("showAid", String.valueOf(showAid));
    }

    private static void open(Activity activity, Uri.Builder page) {
        ARouterUtil.navigation(SocialActionProviderService.class).openWebPage(activity, page.build().toString());
    }
}
