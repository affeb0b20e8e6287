package com.ixriza.sdk.core.config;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the game's settings file once at init and hands it out.
 */
public class SDKConfigManager {
    public static final String CONFIG_FILE = "onemt-sdk-config.json";

    private static SDKConfig sdkConfig = new SDKConfig();

    /**
     * Reads assets/onemt-sdk-config.json; a missing or broken file fails the init.
     */
    public static SDKConfig init(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            SDKConfig config = new Gson().fromJson(reader, SDKConfig.class);
            sdkConfig = config == null ? new SDKConfig() : config;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + CONFIG_FILE + " from the assets", e);
        }
        return sdkConfig;
    }

    public static SDKConfig getSDKConfig() {
        return sdkConfig;
    }

    /** The login type ("email", "facebook", ...) is one of the settings' ucLoginType. */
    public static boolean isSupported(String loginType) {
        return sdkConfig.ucLoginType != null && sdkConfig.ucLoginType.contains(loginType);
    }
}
