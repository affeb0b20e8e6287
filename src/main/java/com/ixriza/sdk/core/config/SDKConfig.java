package com.ixriza.sdk.core.config;

import java.util.List;

/**
 * The game's settings, read from assets/onemt-sdk-config.json; a node the game leaves out is null.
 */
public class SDKConfig {
    public String appId;
    /** The login platforms the game offers, e.g. "email", "facebook", "google", "twitter". */
    public List<String> ucLoginType;
    public GoogleConfig google;
    public TwitterConfig twitter;
    /** Base URLs that replace the built-in ones of a module, per environment. */
    public List<UrlHostConfig> urlHostConfig;

    public static class GoogleConfig {
        public String googlePlayClientId;
    }

    public static class TwitterConfig {
        public String consumerKey;
        public String consumerSecret;
    }

    public static class UrlHostConfig {
        /** The module name, as SdkHttpUrlManager names it ("userCenter", "billing", ...). */
        public String name;
        public String url;
        public String betaUrl;
        public String debugUrl;
        public String retryUrl;
    }
}
