/*
 * Holds the base URL of each backend module and the URL whose host is watched for each monitored
 * module. The static initializer picks one set of defaults from IxriZaCore.getHttpEnvironment and
 * fills baseUrlMap and monitorUrlMap from it. It runs once on first use of the class, so a later
 * change of environment leaves these defaults as they are. init then lets config entries replace
 * the base URLs of known module names, and putBaseUrl carries each change over to the monitor
 * entries that held the old value. The getters return "" rather than null for unknown names.
 */
package com.ixriza.sdk.core.http;

import android.text.TextUtils;

import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkHttpUrlManager {

    /**
     * Defaults for the current environment, assigned once in the static block; overrides go into
     * the maps, not into these fields.
     */
    private static String DEFAULT_BASE_SDK_COMMON_URL;
    private static String DEFAULT_BASE_USER_CENTER_URL;
    private static String DEFAULT_BASE_COMMUNITY_URL;
    private static String DEFAULT_BASE_FAQ_URL;
    private static String DEFAULT_BASE_AVATAR_URL;
    private static String DEFAULT_BASE_VOICE_URL;
    private static String DEFAULT_BASE_BILLING_URL;
    private static String DEFAULT_BASE_PAY_URL;
    private static String DEFAULT_BASE_PAY_WEB_URL;
    private static String DEFAULT_BASE_KAFKA_REPORT_URL;
    private static String DEFAULT_BASE_DATA_REPORT_URL;
    private static String DEFAULT_BASE_CTK_REPORT_URL;
    private static String DEFAULT_BASE_GAME_SUPPORT_URL;
    private static String DEFAULT_BASE_PUSH_URL;
    private static String DEFAULT_BASE_COMMUNITY_H5_URL;
    private static String DEFAULT_BASE_FAQ_H5_URL;
    private static String DEFAULT_BASE_AD_URL;
    //产品网络模块名
    public static final String SDK_COMMON = "sdkCommon";
    public static final String USER_CENTER = "userCenter";
    public static final String COMMUNITY = "community";
    public static final String COMMUNITY_H5 = "communityH5";
    public static final String FAQ_H5 = "faqH5";
    public static final String FAQ = "faq";
    public static final String AVATAR = "avatar";
    public static final String PAY = "pay";
    public static final String BILLING = "billing";
    public static final String PAY_WEB = "pay_web";
    public static final String KAFKA_REPORT = "kafkaReport";
    public static final String DATA_REPORT = "dataReport";
    public static final String CTK_REPORT = "ctkReport";
    public static final String GAME_SUPPORT = "gameSupport";
    public static final String PUSH = "push";
    public static final String VOICE = "voice";
    public static final String AD_REPORT = "adReport";
    //其他模块名
    public static final String MONITOR_USER_CENTER = "uc";
    public static final String MONITOR_GAME_SUPPORT = "event";
    public static final String MONITOR_COMMUNITY = "co";
    /**
     * Same string as PUSH, but the two key different maps, so neither overwrites the other.
     */
    public static final String MONITOR_PUSH = "push";
    public static final String MONITOR_FAQ = "cs";
    public static final String MONITOR_AVATAR = "avatar";
    public static final String MONITOR_VOICE = "voice";
    public static final String MONITOR_PAY = "pay";
    /**
     * SDK内部依赖的模块的endpoint
     */
    public static final String MONITOR_SDK_COMMON = "common";
    /**
     * 环境抽象接口地址
     */
    private static HashMap<String/*模块名称*/, String/*url*/> baseUrlMap = new HashMap<>(32);
    /**
     * 环境切换Retry
     */
    private static HashMap<String,String/*url*/> baseRetryUrlMap = new HashMap<>(32);
    /**
     * 接口监控地址
     */
    private static Map<String,String> monitorUrlMap = new HashMap<>(32);
    static {
        OneMTSDKHttpEnvironment httpEnv = IxriZaCore.getHttpEnvironment();

        // Any environment other than DEV, DEBUG and BETA, including null, gets the last set of
        // defaults.
        if (httpEnv == OneMTSDKHttpEnvironment.DEV) {
            DEFAULT_BASE_SDK_COMMON_URL = "http://common-dev.sdk.example/";
            DEFAULT_BASE_USER_CENTER_URL = "http://uc-dev.sdk.example/";
            // The H5 URLs have no trailing slash, unlike the API ones, so putBaseUrl on
            // communityH5 never touches the co monitor entry, which holds the slashed form.
            DEFAULT_BASE_COMMUNITY_H5_URL = "http://co-dev.sdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "http://cs-dev.sdk.example";
            DEFAULT_BASE_COMMUNITY_URL = "http://co-dev.sdk.example/";
            DEFAULT_BASE_FAQ_URL = "http://cs-dev.sdk.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatar-beta.sdk.example/";
            DEFAULT_BASE_VOICE_URL = "https://upload-beta.sdk.example/";
            DEFAULT_BASE_BILLING_URL = "http://recharge-debug.sdk.example/";
            DEFAULT_BASE_PAY_URL = "https://recharge-test.sdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://recharge-test.sdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://game-debug.sdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport-test.sdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dg-test.sdk.example/";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://event-test.sdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://push-debug.sdk.example/";
            DEFAULT_BASE_AD_URL = "https://ad-debug.sdk.example/";
        } else if (httpEnv == OneMTSDKHttpEnvironment.DEBUG) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://common-debug.sdk.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://uc-debug.sdk.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://co-debug.sdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://cs-debug.sdk.example";
            DEFAULT_BASE_COMMUNITY_URL = "https://co-debug.sdk.example/";
            DEFAULT_BASE_FAQ_URL = "https://cs-debug.sdk.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatar-beta.sdk.example/";
            DEFAULT_BASE_VOICE_URL = "https://upload-beta.sdk.example/";
            DEFAULT_BASE_BILLING_URL = "http://recharge-debug.sdk.example/";
            DEFAULT_BASE_PAY_URL = "https://recharge-test.sdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://recharge-test.sdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://game-debug.sdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport-test.sdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dg-test.sdk.example/";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://event-test.sdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://push-debug.sdk.example/";
            DEFAULT_BASE_AD_URL = "https://ad-debug.sdk.example/";
        } else if (httpEnv == OneMTSDKHttpEnvironment.BETA) {
            DEFAULT_BASE_SDK_COMMON_URL = "https://common-beta.sdk.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://uc-beta.sdk.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://co-beta.sdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://cs-beta.sdk.example";
            DEFAULT_BASE_COMMUNITY_URL = "https://co-beta.sdk.example/";
            DEFAULT_BASE_FAQ_URL = "https://cs-beta.sdk.example/";
            DEFAULT_BASE_AVATAR_URL = "https://avatar-beta.sdk.example/";
            DEFAULT_BASE_VOICE_URL = "https://upload-beta.sdk.example/";
            DEFAULT_BASE_BILLING_URL = "http://iap-dev.sdk.example/";
            DEFAULT_BASE_PAY_URL = "https://recharge-test.sdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://recharge-test.sdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://game-debug.sdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport-test.sdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dg-test.sdk.example/";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://event-test.sdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://push-beta.sdk.example/";
            DEFAULT_BASE_AD_URL = "https://ad-beta.sdk.example/";
        } else {
            DEFAULT_BASE_SDK_COMMON_URL = "https://common.sdk.example/";
            DEFAULT_BASE_USER_CENTER_URL = "https://uc.sdk.example/";
            DEFAULT_BASE_COMMUNITY_H5_URL = "https://co.sdk.example";
            DEFAULT_BASE_FAQ_H5_URL = "https://cs.sdk.example";
            DEFAULT_BASE_COMMUNITY_URL = "https://co.sdk.example/";
            // Only this FAQ default carries a /v2/ path; the monitor check compares hosts only, so
            // the path doesn't change which calls match.
            DEFAULT_BASE_FAQ_URL = "https://cs.sdk.example/v2/";
            DEFAULT_BASE_AVATAR_URL = "https://avatar.sdk.example/";
            DEFAULT_BASE_VOICE_URL = "https://upload.sdk.example/";
            DEFAULT_BASE_BILLING_URL = "https://iap.sdk.example/";
            DEFAULT_BASE_PAY_URL = "https://pay.sdk.example/";
            DEFAULT_BASE_PAY_WEB_URL = "https://pay.sdk.example/pay/payment/recharge";
            DEFAULT_BASE_KAFKA_REPORT_URL = "https://game.sdk.example/";
            DEFAULT_BASE_DATA_REPORT_URL = "https://datareport.sdk.example/";
            DEFAULT_BASE_CTK_REPORT_URL = "https://dg.sdk.example/";
            DEFAULT_BASE_GAME_SUPPORT_URL = "https://event.sdk.example/";
            DEFAULT_BASE_PUSH_URL = "https://push.sdk.example/";
            DEFAULT_BASE_AD_URL = "https://ad.sdk.example/";
        }

        /**
         * 存入环境Url
         */
        baseUrlMap.put(SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        baseUrlMap.put(USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        baseUrlMap.put(AD_REPORT, DEFAULT_BASE_AD_URL);
        baseUrlMap.put(PUSH, DEFAULT_BASE_PUSH_URL);
        baseUrlMap.put(COMMUNITY_H5, DEFAULT_BASE_COMMUNITY_H5_URL);
        baseUrlMap.put(FAQ_H5, DEFAULT_BASE_FAQ_H5_URL);
        baseUrlMap.put(GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        baseUrlMap.put(COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        baseUrlMap.put(FAQ, DEFAULT_BASE_FAQ_URL);
        baseUrlMap.put(AVATAR, DEFAULT_BASE_AVATAR_URL);
        baseUrlMap.put(VOICE, DEFAULT_BASE_VOICE_URL);
        baseUrlMap.put(PAY, DEFAULT_BASE_PAY_URL);
        baseUrlMap.put(BILLING, DEFAULT_BASE_BILLING_URL);
        // PAY_WEB holds a full page path, unlike the other entries, which end at the host root.
        baseUrlMap.put(PAY_WEB, DEFAULT_BASE_PAY_WEB_URL);
        baseUrlMap.put(KAFKA_REPORT, DEFAULT_BASE_KAFKA_REPORT_URL);
        baseUrlMap.put(DATA_REPORT, DEFAULT_BASE_DATA_REPORT_URL);
        // Only names put here can be replaced by init; a config entry with any other name is
        // ignored.
        baseUrlMap.put(CTK_REPORT, DEFAULT_BASE_CTK_REPORT_URL);

        /**
         * 接口监控策略。
         */
        monitorUrlMap.put(MONITOR_SDK_COMMON, DEFAULT_BASE_SDK_COMMON_URL);
        // The keys are the short module names that the interceptor takes from apiLogList, and only
        // the host of each URL is compared. The values start as the built-in defaults; init moves
        // each one along with its module's base URL.
        monitorUrlMap.put(MONITOR_USER_CENTER, DEFAULT_BASE_USER_CENTER_URL);
        monitorUrlMap.put(MONITOR_PUSH, DEFAULT_BASE_PUSH_URL);
        monitorUrlMap.put(MONITOR_GAME_SUPPORT, DEFAULT_BASE_GAME_SUPPORT_URL);
        monitorUrlMap.put(MONITOR_COMMUNITY, DEFAULT_BASE_COMMUNITY_URL);
        monitorUrlMap.put(MONITOR_FAQ, DEFAULT_BASE_FAQ_URL);
        monitorUrlMap.put(MONITOR_AVATAR, DEFAULT_BASE_AVATAR_URL);
        monitorUrlMap.put(MONITOR_VOICE, DEFAULT_BASE_VOICE_URL);
        // MONITOR_PAY takes the billing URL, so a billing override in init moves it and a pay
        // override does not.
        monitorUrlMap.put(MONITOR_PAY, DEFAULT_BASE_BILLING_URL);
    }

    /**
     * 获取对应模块的基础Url
     */
    public static String getBaseUrl(String name) {
        // Reflects any override applied by init; an unknown module gives "".
        return baseUrlMap.get(name) == null ? "" : baseUrlMap.get(name);
    }

    /**
     * 获取监控的地址
     */
    static String getMonitorUrl(String name){

        String url = monitorUrlMap.get(name);

        return url == null?"":url;
    }
    /**
     * 获取对应模块重试的环境Url
     */
    public static String getRetryBaseUrl(String module){
        // Stays "" unless init ran outside DEV, DEBUG and BETA with a retryUrl for that module.
        String url = baseRetryUrlMap.get(module);
        return url == null?"":url;
    }
    /**
     * 初始化。主要检测切换环境等设置
     */
    public static void init(List<SDKConfig.UrlHostConfig> urlHostConfig){

        // A null or empty list leaves every default in place.
        if(urlHostConfig == null || urlHostConfig.size() <= 0) return;
        OneMTSDKHttpEnvironment httpEnv = IxriZaCore.getHttpEnvironment();
        if (httpEnv == OneMTSDKHttpEnvironment.DEV) {
            //Dev环境不允许修改。
            return;
        }
        // Entries are applied in list order, so a later entry for the same name wins. Each
        // environment reads only its own field (debugUrl, betaUrl or url), and blank fields are
        // skipped.
        for (SDKConfig.UrlHostConfig item : urlHostConfig){
            if(item != null && !TextUtils.isEmpty(item.name) && baseUrlMap.containsKey(item.name)){
                if (httpEnv == OneMTSDKHttpEnvironment.DEBUG) {
                    if(!TextUtils.isEmpty(item.debugUrl)){
                        putBaseUrl(item.name,item.debugUrl);
                    }
                }else if(httpEnv == OneMTSDKHttpEnvironment.BETA){
                    if(!TextUtils.isEmpty(item.betaUrl)){
                        putBaseUrl(item.name,item.betaUrl);
                    }
                }else{
                    if(!TextUtils.isEmpty(item.url)){
                        putBaseUrl(item.name,item.url);
                    }
                    // Retry URLs are only taken in this last branch, and they are stored directly
                    // without touching monitorUrlMap.
                    if(!TextUtils.isEmpty(item.retryUrl)){
                        baseRetryUrlMap.put(item.name,item.retryUrl);
                    }
                }
            }
        }
    }

    /**
     * Replaces a module's base URL, and the monitor URLs that watched its old one.
     */
    private static void putBaseUrl(String name, String url) {
        // HashMap.put returns the replaced value, and each monitor entry holding that exact string
        // is redirected. For example, if init sets userCenter to a new URL, the uc monitor entry
        // still equals the old default, so uc moves too, and the next override compares against
        // the new URL.
        String oldUrl = baseUrlMap.put(name, url);
        for (Map.Entry<String, String> entry : monitorUrlMap.entrySet()) {
            // Exact string equality: a difference in scheme, trailing slash or path means no
            // update.
            if (entry.getValue().equals(oldUrl)) {
                // Changing a value through the entry while iterating is allowed by HashMap without
                // a ConcurrentModificationException, since no key is added or removed.
                entry.setValue(url);
            }
        }
    }

    /**
     * Only adds modules that have no monitor URL yet; an existing entry, default or earlier, is
     * kept. An added entry whose URL equals a module's base URL then follows that module through
     * putBaseUrl.
     */
    public static void setMonitorUrl(String module,String url){
        if(!monitorUrlMap.containsKey(module)){
            monitorUrlMap.put(module,url);
        }
    }

}
