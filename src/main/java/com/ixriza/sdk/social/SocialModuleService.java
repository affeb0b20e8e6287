/*
 * Connects the social module to the SDK's event bus: initModule registers it, and three
 * main-thread subscribers react to game-online, login and push events. On game-online it sets up
 * the web preload engine, maps the privacy and terms pages onto one preload entry, then starts a
 * preload for each configured entry. Login triggers the FAQ aid-config request. Push events that
 * carry an action go to PushActionHandler.
 */
package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.preload.EventReportProvider;
import com.ixriza.sdk.component.preload.SonicConfig;
import com.ixriza.sdk.component.preload.SonicEngine;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfig;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;
import com.ixriza.sdk.core.serverconfig.WebResourcePreloadConfig;
import com.ixriza.sdk.core.util.ThreadPool;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;
import com.ixriza.sdk.service.eventbus.PushHandleEvent;
import com.ixriza.sdk.service.eventbus.UserLoginedEvent;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.push.PushActionHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SocialModuleService implements IModuleService {

    /**
     * 政策页url与预加载mapping
     *
     * @param serverConfig 配置
     */
    private void policyPreloadMapping(ServerConfig serverConfig) {
        if (null == serverConfig || null == serverConfig.getPreloadList()) {
            return;
        }
        // Only the first entry whose match key contains the publisher path is used, and both
        // policy URLs are mapped to that entry's key in the engine.
        for (WebResourcePreloadConfig config : serverConfig.getPreloadList()) {
            if (null == config || TextUtils.isEmpty(config.getMatchKey())) {
                continue;
            }
            if (config.getMatchKey().contains("www.publisher.example/abroadgame")) {
                String privacyPolicyUrl = serverConfig.getPrivacyPolicyUrl();
                if (TextUtils.isEmpty(privacyPolicyUrl)) {
                    // Falls back to a fixed policy URL when the server config gives none; the
                    // terms URL below works the same way.
                    privacyPolicyUrl = "http://www.publisher.example/abroadgame/inner/policy";
                }
                SonicEngine.getInstance().putSessionKeyMapping(privacyPolicyUrl, config.getMatchKey());
                String termsForUsageUrl = serverConfig.getTermsForUsageUrl();
                if (TextUtils.isEmpty(termsForUsageUrl)) {
                    termsForUsageUrl = "http://www.publisher.example/abroadgame/inner/terms";
                }
                SonicEngine.getInstance().putSessionKeyMapping(termsForUsageUrl, config.getMatchKey());
                break;
            }
        }

    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        // Checked first because EventBus throws when the same subscriber registers twice, so
        // calling initModule again does not throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GameOnlineEvent event) {
        ServerConfig serverConfig = ServerConfigManager.getInstance().getServerConfig();

        // Five fixed threads over an unbounded queue; the core timeout lets every thread exit
        // after 10 idle seconds. A new pool is built on each game-online event.
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) ThreadPool.newCustomExecutor(5, 5, 10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), "GamePreload", null);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // Preloading is on when there is no server config or when the config enables H5 preload.
        // Failures are logged as "h5PreloadFailed" with where, what and exception.
        SonicEngine.init(IxriZaCore.getApplicationContext(), SonicConfig.SonicConfigBuilder.newBuilder().setExecutor(threadPoolExecutor).enablePreload(null == serverConfig || serverConfig.isPreloadH5()).setEventProvider(new EventReportProvider() {
            @Override
            public void report(String where, String what, String exception) {
                Map<String, String> params = new HashMap<>(3);
                params.put("where", where);
                params.put("what", what);
                params.put("exception", exception);
                IxriZaLogger.logInfo("h5PreloadFailed", params);
            }
        }).build());
        // Without a preload list the engine stays initialized, but nothing is mapped or preloaded.
        if (null == serverConfig || null == serverConfig.getPreloadList()) {
            return;
        }
        // Mapping runs before the preloads start; this loop skips only null entries, not entries
        // with empty match keys.
        policyPreloadMapping(serverConfig);
        for (WebResourcePreloadConfig config : serverConfig.getPreloadList()) {
            if (null == config) {
                continue;
            }
            SonicEngine.getInstance().preload(config.getMatchKey(), config.getMainfest(), IxriZaCore.getGameAppId(), config.getVersion());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserLoginedEvent event) {
        FAQManager.getInstance().requestIsShowAidConfig();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushHandleEvent event) {
        // Events without an action are dropped.
        if (null != event && !TextUtils.isEmpty(event.getAction())) {
            PushActionHandler.handle(event.getAction(), event.getData());
        }
    }

    @Override
    public void init(Context context) {
    }
}
