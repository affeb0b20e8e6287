package com.ixriza.sdk.component.logger;

import android.util.Log;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.http.SdkRequestBodyFactory;
import com.ixriza.sdk.core.util.ThreadPool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's logger: every entry goes to the device log, and info, error and fatal entries are also
 * sent to the report endpoint of the "dataReport" module, one at a time on a background thread.
 * The report client has no interceptors, so reports are never themselves logged.
 */
public class IxriZaLogger {
    private static final String TAG = "IxriZaLogger";
    private static final String REPORT_PATH = "sdk/log";
    private static final Executor executor = ThreadPool.newSingleThreadExecutor("IxriZaLogger");
    private static final OkHttpClient client = new OkHttpClient();

    public static void log(String message) {
        LogUtil.d(TAG, message);
    }

    public static void logInfo(String event, Map<String, ?> attributes) {
        logInfo(event, attributes, null);
    }

    public static void logInfo(String event, Map<String, ?> attributes, Throwable throwable) {
        report("info", event, attributes, throwable);
    }

    public static void logError(Throwable throwable) {
        logError(throwable, null);
    }

    public static void logError(Throwable throwable, Map<String, ?> attributes) {
        report("error", throwable == null ? "error" : throwable.getClass().getName(), attributes, throwable);
    }

    /**
     * A fatal misconfiguration: errorName names it, errorMessage says what is wrong.
     */
    public static void logFatal(Throwable throwable, Map<String, ?> attributes, String errorName, String errorMessage) {
        Map<String, Object> map = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        map.put("message", errorMessage);
        report("fatal", errorName, map, throwable);
    }

    private static void report(String level, String event, Map<String, ?> attributes, Throwable throwable) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("level", level);
        entry.put("event", event);
        entry.put("attributes", attributes == null ? new HashMap<>() : attributes);
        if (throwable != null) {
            entry.put("exception", Log.getStackTraceString(throwable));
        }
        LogUtil.e(TAG, level + " " + event + " " + entry.get("attributes"));
        executor.execute(() -> {
            try {
                Request request = new Request.Builder()
                        .url(SdkHttpUrlManager.getBaseUrl(SdkHttpUrlManager.DATA_REPORT) + REPORT_PATH)
                        .post(SdkRequestBodyFactory.createRequestBody(entry))
                        .build();
                try (Response ignored = client.newCall(request).execute()) {
                    // the answer carries nothing the logger needs
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "report failed: " + e);
            }
        });
    }
}
