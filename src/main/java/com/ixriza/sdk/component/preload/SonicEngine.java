package com.ixriza.sdk.component.preload;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The H5 preload: fetches a page set's resource manifest and keeps the files it lists on disk, so
 * that the SDK's web page serves them instead of loading them. A manifest is JSON,
 * {"files": [{"path", "mime"}]}, each path relative to the manifest's URL; the first file is the
 * set's entry page, which is served for every page URL mapped to the set's match key.
 */
public class SonicEngine {
    private static final SonicEngine instance = new SonicEngine();
    private final OkHttpClient client = new OkHttpClient();
    /** page URL -> the match key of the page set that serves it */
    private final Map<String, String> sessionKeys = new ConcurrentHashMap<>();
    /** match key -> the URL of its set's entry page */
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    /** the URL of each kept file -> its MIME type */
    private final Map<String, String> mimes = new ConcurrentHashMap<>();
    private volatile SonicConfig config;
    private volatile File dir;

    public static synchronized void init(Context context, SonicConfig config) {
        instance.dir = new File(context.getCacheDir(), "h5preload");
        instance.config = config;
    }

    public static SonicEngine getInstance() {
        return instance;
    }

    /**
     * The page at url is served by the page set of matchKey.
     */
    public void putSessionKeyMapping(String url, String matchKey) {
        sessionKeys.put(url, matchKey);
    }

    /**
     * Fetches the set's manifest (asked with the app id and version) and then its files, on the
     * config's executor; does nothing before init or while preloading is off. A failure stops the
     * set and goes to the config's event provider.
     */
    public void preload(String matchKey, String manifestUrl, String appId, String version) {
        SonicConfig config = this.config;
        if (config == null || !config.preloadEnabled || TextUtils.isEmpty(matchKey) || TextUtils.isEmpty(manifestUrl)) {
            return;
        }
        config.executor.execute(() -> {
            String url = manifestUrl;
            try {
                HttpUrl manifest = HttpUrl.get(manifestUrl).newBuilder()
                        .addQueryParameter("appid", appId).addQueryParameter("version", version).build();
                JSONArray files = new JSONObject(new String(fetch(manifest), StandardCharsets.UTF_8)).getJSONArray("files");
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    url = manifest.resolve(file.getString("path")).toString();
                    dir.mkdirs();
                    try (OutputStream out = new FileOutputStream(keptFile(url))) {
                        out.write(fetch(HttpUrl.get(url)));
                    }
                    mimes.put(url, file.getString("mime"));
                    if (i == 0) {
                        entries.put(matchKey, url);
                    }
                }
            } catch (Exception e) {
                if (config.eventProvider != null) {
                    config.eventProvider.report(matchKey, url, String.valueOf(e));
                }
            }
        });
    }

    /**
     * The kept file of a URL, or for a page mapped to a preloaded set, the set's entry page; null
     * when nothing is kept for it (the web view then loads it).
     */
    public WebResourceResponse intercept(String url) {
        String matchKey = sessionKeys.get(url);
        String entry = matchKey == null ? null : entries.get(matchKey);
        String kept = entry == null ? url : entry;
        String mime = mimes.get(kept);
        if (mime == null) {
            return null;
        }
        try {
            return new WebResourceResponse(mime, "UTF-8", new FileInputStream(keptFile(kept)));
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] fetch(HttpUrl url) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    private File keptFile(String url) throws IOException {
        return new File(dir, URLEncoder.encode(url, "UTF-8"));
    }
}
