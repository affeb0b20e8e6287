package com.ixriza.sdk.core.serverconfig;

import java.util.List;
import java.util.Map;

/**
 * The SDK settings the "sdkCommon" server gives at init.
 */
public class ServerConfig {
    /** One matching API call in apiLogRate + 1 is logged; 0 or less logs none. */
    private int apiLogRate;
    /** Per monitor module ("uc", "pay", ...), the paths to log, or "all". */
    private Map<String, List<String>> apiLogList;
    /** Per monitor module, the paths "all" leaves out. */
    private Map<String, List<String>> excludeApiList;
    private boolean preloadH5;
    private List<WebResourcePreloadConfig> preloadList;
    private String privacyPolicyUrl;
    private String termsForUsageUrl;
    private String shareUrl;

    public int getApiLogRate() {
        return apiLogRate;
    }

    public Map<String, List<String>> getApiLogList() {
        return apiLogList;
    }

    public Map<String, List<String>> getExcludeApiList() {
        return excludeApiList;
    }

    public boolean isPreloadH5() {
        return preloadH5;
    }

    public List<WebResourcePreloadConfig> getPreloadList() {
        return preloadList;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTermsForUsageUrl() {
        return termsForUsageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
