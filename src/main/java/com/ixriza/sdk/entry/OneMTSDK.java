package com.ixriza.sdk.entry;

import android.app.Activity;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.core.config.SDKConfigManager;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.core.http.SdkHttpUrlManager;
import com.ixriza.sdk.core.serverconfig.ServerConfigManager;

import java.util.ServiceLoader;

/**
 * The game's entry to the SDK: the environment first, then init from the game's activity.
 */
public final class OneMTSDK {
    /** The modules of the build, made once: a repeated init sets up the same module objects. */
    private static final ServiceLoader<IModuleService> modules = ServiceLoader.load(IModuleService.class, OneMTSDK.class.getClassLoader());

    private OneMTSDK() {
    }

    /**
     * Must come before init: the base URLs are chosen once, for this environment.
     */
    public static void setAppEnvironment(OneMTSDKHttpEnvironment environment) {
        IxriZaCore.setHttpEnvironment(environment);
    }

    /**
     * Reads the settings file, points the modules at their hosts and sets up every module of the
     * build.
     */
    public static void init(Activity activity) {
        SDKConfig config = SDKConfigManager.init(activity);
        IxriZaCore.init(activity, config.appId);
        SdkHttpUrlManager.init(config.urlHostConfig);
        ServerConfigManager.getInstance().fetchServerConfig();
        for (IModuleService moduleService : modules) {
            moduleService.init(activity.getApplicationContext());
            moduleService.initModule(activity, config);
        }
    }
}
