/*
 * Sends requests through IxriZaHttp to StandInServer and checks which SdkHttpResultObserver
 * callback each outcome reaches: onSuccess with the data, handleServerError with the server's
 * error code, or onFailed with the throwable. It also checks the API log sampling done by
 * NetworkAnalysisInterceptor, which follows apiLogRate and apiLogList in the config that
 * ServerConfigManager fetches. start() waits for that config before any test runs. Tests that stop
 * the server or change its config put it back in finally, so later tests see the defaults.
 */
package com.ixriza.sdk.core.http;

import static com.ixriza.sdk.TestHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixriza.sdk.TestHost;
import com.ixriza.sdk.component.http.IAsyncObservableGenerator;
import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.model.SdkHttpResult;
import com.ixriza.sdk.core.http.observer.SdkHttpResultObserver;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls through IxriZaHttp to the stand-in, their three outcomes, and the sampling of API logs. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * The UrlHostTagName annotation routes both calls to the USER_CENTER host; probe/missing has
     * no handler, so the server answers it with an error code in a 200 response.
     */
    interface ProbeService {
        @POST("probe/missing")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> missing(@Body RequestBody body);

        /**
         * Used to show that inherit/checkToken is never API-logged.
         */
        @POST("inherit/checkToken")
        @SdkUrlInterceptor.UrlHostTagName(hostTagName = SdkHttpUrlManager.USER_CENTER)
        Observable<SdkHttpResult> excluded(@Body RequestBody body);
    }

    private StandInServer server;
    /**
     * Holds a string for success or a server error, or the throwable for a failure; null means no
     * outcome yet.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        TestHost.startGame();
        server = TestHost.server();
        settle(() -> ServerConfigManager.getInstance().getServerConfig() != null, 5000);
    }

    private void call(IAsyncObservableGenerator<SdkHttpResult> generator) {
        // Cleared so an outcome left over from an earlier call cannot end the wait early.
        outcome.set(null);
        IxriZaHttp.execute(generator, new SdkHttpResultObserver(false) {
            @Override
            protected void onSuccess(String data) {
                outcome.set("success " + data);
            }

            @Override
            protected boolean handleServerError(String errorCode, String errorMessage) {
                outcome.set("server error " + errorCode);
                return true;
            }

            @Override
            protected void onFailed(Throwable e) {
                outcome.set(e);
            }
        });
        settle(() -> outcome.get() != null, 5000);
    }

    private ProbeService probe() {
        return IxriZaHttp.getApiService(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.USER_CENTER), ProbeService.class);
    }

    private List<Map<String, Object>> apiLogs(String path) {
        // Keeps only apiLog reports whose attributes url ends with the given path.
        return server.reports.stream().filter(r -> "apiLog".equals(r.get("event"))
                && String.valueOf(((Map<?, ?>) r.get("attributes")).get("url")).endsWith(path)).collect(Collectors.toList());
    }

    @Test
    public void serverConfigComesBackParsedIntoOnSuccess() {
        // These are the server's default values (rate 1, uc mapped to "all"), and reading them
        // back shows the config came through onSuccess parsed.
        assertEquals(1, ServerConfigManager.getInstance().getServerConfig().getApiLogRate());
        assertEquals(List.of("all"), ServerConfigManager.getInstance().getServerConfig().getApiLogList().get("uc"));
    }

    @Test
    public void serverErrorReachesHandleServerError() {
        call(() -> probe().missing(SdkRequestBodyFactory.createRequestBody(new HashMap<>())));
        // The error code in the body reaches handleServerError even though the HTTP status is 200,
        // as the log below shows.
        assertEquals("server error NOT_FOUND", outcome.get());
    }

    @Test
    public void unreachableServerReachesOnFailedAsNetworkError() throws Exception {
        // With the server stopped the connection fails, and finally starts it again for the
        // following tests.
        StandInServer.stop();
        try {
            call(() -> probe().missing(SdkRequestBodyFactory.createRequestBody(new HashMap<>())));
            assertTrue(outcome.get() instanceof IOException);
        } finally {
            server = TestHost.server();
        }
    }

    @Test
    public void oneOfTwoUserCenterCallsIsLoggedAndExcludedPathsNever() {
        call(() -> probe().missing(SdkRequestBodyFactory.createRequestBody(new HashMap<>())));
        call(() -> probe().missing(SdkRequestBodyFactory.createRequestBody(new HashMap<>())));
        call(() -> probe().excluded(SdkRequestBodyFactory.createRequestBody(new HashMap<>())));
        // With apiLogRate 1, only one of the two identical calls produces an apiLog report.
        settle(() -> !apiLogs("probe/missing").isEmpty(), 3000);
        // Waits 300 ms more so a late second log would show up before the count is checked.
        settle(() -> false, 300);
        assertEquals(1, apiLogs("probe/missing").size());
        Map<?, ?> log = (Map<?, ?>) apiLogs("probe/missing").get(0).get("attributes");
        assertEquals("POST", log.get("method"));
        assertEquals(200.0, log.get("status"));
        // rs is "fail" and message carries the body's error code, even with status 200.
        assertEquals("fail", log.get("rs"));
        assertEquals("NOT_FOUND", log.get("message"));
        assertTrue(apiLogs("inherit/checkToken").isEmpty());
    }

    /** Two calls through a new interceptor once the config fetched again holds. */
    private void twoCallsOnceTheConfig(java.util.function.Predicate<ServerConfig> holds) throws Exception {
        // Fetches the config again and waits until the predicate holds on it, so the calls run
        // under the changed config.
        ServerConfigManager.getInstance().fetchServerConfig();
        settle(() -> holds.test(ServerConfigManager.getInstance().getServerConfig()), 3000);
        // A separate OkHttpClient with only a new NetworkAnalysisInterceptor, built after the
        // config holds; IxriZaHttp is not involved.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new NetworkAnalysisInterceptor()).build();
        String url = SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.USER_CENTER) + "probe/rate";
        for (int i = 0; i < 2; i++) {
            // Synchronous calls, each response closed right away.
            client.newCall(new Request.Builder().url(url).post(SdkRequestBodyFactory.createRequestBody(new HashMap<>())).build()).execute().close();
        }
        // Waits 500 ms for any apiLog report to arrive.
        settle(() -> false, 500);
    }

    @Test
    public void rateZeroOrNoApiLogListLogsNothingAndNothingThrows() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Catches uncaught exceptions from any thread, so an exception inside the interceptor on a
        // background thread fails the test through assertNull.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        server.config.put("apiLogRate", 0);
        try {
            twoCallsOnceTheConfig(config -> config.getApiLogRate() == 0);
            // Second case: rate 1 but no apiLogList at all.
            server.config.put("apiLogRate", 1);
            server.config.remove("apiLogList");
            twoCallsOnceTheConfig(config -> config.getApiLogRate() == 1 && config.getApiLogList() == null);
            // Neither case logs anything for probe/rate.
            assertTrue(apiLogs("probe/rate").isEmpty());
            assertNull(thrown.get());
        } finally {
            // Restores the handler and the server's defaults, then fetches again and waits until
            // apiLogList is back.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.config.put("apiLogRate", 1);
            server.config.put("apiLogList", Map.of("uc", List.of("all")));
            ServerConfigManager.getInstance().fetchServerConfig();
            settle(() -> ServerConfigManager.getInstance().getServerConfig().getApiLogList() != null, 3000);
        }
    }
}
