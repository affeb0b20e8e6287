package com.ixriza.sdk.social.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixriza.sdk.component.preload.SonicEngine;

/**
 * The SDK's web page: a WebView showing the page of the "Url" extra. What the H5 preload keeps
 * (SonicEngine) is served from there; the rest loads from the network.
 */
public class SocialWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return SonicEngine.getInstance().intercept(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("Url"));
    }
}
