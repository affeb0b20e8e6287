/*
 * Exercises the SDK's social provider service through a started game and the local server: web
 * pages, FAQ and feedback pages, community player updates, push intents and H5 preloading. Each
 * page-opening call is checked by building SocialWebViewActivity from the next started intent and
 * reading what its WebView loaded. The server's recorded calls and reports are counted before an
 * action, so that only the new ones are judged. The preload settings written into the shared
 * server config are put back after each test: preloadH5 is set to true and the list saved in start
 * is restored.
 */
package com.ixriza.sdk.social;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.entry.IxriZaPush;
import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.SocialActionProviderService;
import com.ixriza.sdk.social.web.SocialWebViewActivity;
import com.ixriza.sdk.unity.bridge.OneMTSDKUnityBridge;
import com.ixriza.sdk.user.base.AccountManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import example.ExampleGameActivity;
import standin.SocialEndpoints;
import standin.StandInServer;

/** Web pages, the FAQ, the community, push actions and the H5 preload, as the game reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    /**
     * Address of the local server; the FAQ and feedback page URLs the SDK builds start with it.
     */
    private static final String BASE = "http://127.0.0.1:18765";
    private ExampleGameActivity activity;
    private StandInServer server;
    private SocialActionProviderService social;
    /**
     * The server's preload list as it stood before the test, restored in restoreConfig.
     */
    private Object preloadList;

    @Before
    public void start() throws Exception {
        activity = TestHost.startGame();
        server = TestHost.server();
        preloadList = server.config.get("preloadList");
        social = ARouterUtil.navigation(SocialActionProviderService.class);
    }

    @After
    public void restoreConfig() {
        server.config.put("preloadH5", true);
        server.config.put("preloadList", preloadList);
    }

    private void login() {
        OneMTSDKUnityBridge.callNative("IxriZaAccountBridge", "u3d_login", "{}");
        // Login answers asynchronously, so the test waits up to 3000 ms for a non-empty session
        // id.
        assertTrue(settle(() -> !AccountManager.getInstance().getSessionId().isEmpty(), 3000));
    }

    private long count(String path) {
        // Counts calls to this exact path, so a test can compare the number before and after an
        // action.
        return server.calls.stream().filter(path::equals).count();
    }

    /** The web view of the SDK's web page the last call started. */
    private WebView startedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent goes through a full activity setup, and the web view is taken as the
        // first child of the content view.
        SocialWebViewActivity page = Robolectric.buildActivity(SocialWebViewActivity.class, intent).setup().get();
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The server config with these preload settings, once the SDK holds it. */
    private void serverConfig(boolean preloadH5, String manifest) {
        server.config.put("preloadH5", preloadH5);
        server.config.put("preloadList", List.of(Map.of("matchKey", "http://www.publisher.example/abroadgame/inner/", "mainfest", manifest, "version", "1")));
        // Fetches again and waits until the SDK's own config shows both the flag and the manifest,
        // so the test does not act on the earlier config.
        ServerConfigManager.getInstance().fetchServerConfig();
        assertTrue(settle(() -> {
            ServerConfig config = ServerConfigManager.getInstance().getServerConfig();
            return config != null && config.isPreloadH5() == preloadH5 && manifest.equals(config.getPreloadList().get(0).getMainfest());
        }, 3000));
    }

    @Test
    public void openWebPageShowsTheUrlAndAnEmptyUrlStartsNothing() {
        // An empty URL starts no activity at all.
        social.openWebPage(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        social.openWebPage(activity, "https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(startedPage()).getLastLoadedUrl());
    }

    @Test
    public void faqQuestionOpensTheFaqPageOfItsCode() {
        social.openFaqQuestion("101011");
        Uri page = Uri.parse(shadowOf(startedPage()).getLastLoadedUrl());
        // The FAQ page is the server's /faq/question, with the question code as the code query
        // parameter.
        assertEquals(BASE + "/faq/question", page.buildUpon().clearQuery().toString());
        assertEquals("101011", page.getQueryParameter("code"));
    }

    @Test
    public void afterLoginTheAidConfigIsAskedOnceAndKeptForTheFeedbackPage() {
        SocialEndpoints.aidConfig.put("showAid", true);
        long asked = count("/faq/aidConfig");
        login();
        // A condition that is never true just lets 300 ms pass, long enough for a second aidConfig
        // request to show in the count.
        settle(() -> false, 300);
        assertEquals(asked + 1, count("/faq/aidConfig"));
        social.openFeedback(activity, "7");
        Uri page = Uri.parse(shadowOf(startedPage()).getLastLoadedUrl());
        assertEquals(BASE + "/faq/feedback", page.buildUpon().clearQuery().toString());
        assertEquals("7", page.getQueryParameter("faqId"));
        // The showAid value from the aid config reaches the feedback page as a query parameter,
        // next to faqId.
        assertEquals("true", page.getQueryParameter("showAid"));
    }

    @Test
    public void updateGamePlayerReachesTheCommunityWithItsFiveValuesAndTheSocialUserIdComes() {
        login();
        String userId = AccountManager.getInstance().getUserId();
        // Removing the user's entry first means the containsKey wait below proves that this update
        // arrived.
        SocialEndpoints.players.remove(userId);
        social.updateGamePlayer("p1", "Knight", "r9", "North", "12");
        assertTrue(settle(() -> SocialEndpoints.players.containsKey(userId), 3000));
        assertEquals(Map.of("playerId", "p1", "playerNickName", "Knight", "regionCode", "r9", "region", "North", "levelId", "12"),
                SocialEndpoints.players.get(userId));
        // The social user id becomes non-zero some time after the update, so it is polled as well.
        assertTrue(settle(() -> social.getSocialUserId() != 0, 3000));
    }

    @Test
    public void aPushIntentGivenToOnNewIntentReachesPushActionHandler() {
        Intent push = new Intent().putExtra(IxriZaPush.EXTRA_ACTION, "openWebPage").putExtra(IxriZaPush.EXTRA_DATA, "https://example.com/event");
        // Delivered through onNewIntent, the openWebPage action opens the page whose URL is in the
        // data extra.
        new Instrumentation().callActivityOnNewIntent(activity, push);
        assertEquals("https://example.com/event", shadowOf(startedPage()).getLastLoadedUrl());
    }

    @Test
    public void onlineWithPreloadOnFetchesTheFilesAndTheMappedPageIsServedFromThem() throws Exception {
        serverConfig(true, BASE + "/h5/preload/manifest.json");
        // Calls before this index belong to the config fetch and are left out of the check.
        int before = server.calls.size();
        IxriZaCore.setGameUserInfo("p1", "Knight", "s1");
        String script = BASE + "/h5/preload/app.js";
        social.openWebPage(activity, BASE + "/h5/policy");
        WebView web = startedPage();
        // Waits until app.js has been fetched and the page's WebViewClient answers a request for
        // it from the preloaded files.
        assertTrue(settle(() -> server.calls.subList(before, server.calls.size()).contains("/h5/preload/app.js")
                && shadowOf(web).getWebViewClient().shouldInterceptRequest(web, script) != null, 3000));
        // The policy URL is answered by the client with the preloaded index.html as text/html.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, BASE + "/h5/policy");
        assertEquals("text/html", page.getMimeType());
        assertEquals(SocialEndpoints.files.get("/h5/preload/index.html"), new String(page.getData().readAllBytes()));
    }

    @Test
    public void withPreloadOffNothingIsFetchedAndAManifestThatCannotBeReadIsReported() {
        serverConfig(false, BASE + "/h5/none.json");
        int before = server.calls.size();
        IxriZaCore.setGameUserInfo("p1", "Knight", "s1");
        settle(() -> false, 300);
        // With preload off, no request under /h5/ follows setting the game user info.
        assertFalse(server.calls.subList(before, server.calls.size()).stream().anyMatch(path -> path.startsWith("/h5/")));

        // With preload on and a manifest URL that cannot be read, an h5PreloadFailed report
        // reaches the server.
        serverConfig(true, BASE + "/h5/none.json");
        int reports = server.reports.size();
        IxriZaCore.setGameUserInfo("p1", "Knight", "s1");
        assertTrue(settle(() -> server.reports.subList(reports, server.reports.size()).stream()
                .anyMatch(report -> "h5PreloadFailed".equals(report.get("event"))), 3000));
    }
}
