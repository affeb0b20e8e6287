package com.ixriza.sdk.core.serverconfig;

/**
 * One H5 page set to preload: the manifest URL of its resources, its version, and the key that
 * matches its pages.
 */
public class WebResourcePreloadConfig {
    private String mainfest;
    private String matchKey;
    private String version;

    public String getMainfest() {
        return mainfest;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public String getVersion() {
        return version;
    }
}
