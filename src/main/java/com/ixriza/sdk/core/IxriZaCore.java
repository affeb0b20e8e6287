package com.ixriza.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixriza.sdk.component.http.IxriZaHttp;
import com.ixriza.sdk.core.http.OneMTSDKHttpEnvironment;
import com.ixriza.sdk.service.eventbus.GameOnlineEvent;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * What the whole SDK shares: the application, the game's activity, the server environment, the
 * game's language and the game's player.
 */
public final class IxriZaCore {
    private static Application application;
    private static WeakReference<Activity> gameActivity = new WeakReference<>(null);
    private static OneMTSDKHttpEnvironment httpEnvironment = OneMTSDKHttpEnvironment.RELEASE;
    private static Locale gameLanguage;
    private static String gameAppId;
    private static String gamePlayerId;
    private static String gamePlayerName;
    private static String gameServerId;

    private IxriZaCore() {
    }

    /**
     * Called by OneMTSDK.init with the game's activity.
     */
    public static void init(Activity activity, String appId) {
        application = activity.getApplication();
        gameActivity = new WeakReference<>(activity);
        gameAppId = appId;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        return application;
    }

    public static Activity getGameActivity() {
        return gameActivity.get();
    }

    public static String getGameAppId() {
        return gameAppId;
    }

    public static OneMTSDKHttpEnvironment getHttpEnvironment() {
        return httpEnvironment;
    }

    public static void setHttpEnvironment(OneMTSDKHttpEnvironment environment) {
        httpEnvironment = environment;
    }

    /**
     * The game's language; the device's until the game sets one.
     */
    public static Locale getGameLanguage() {
        return gameLanguage == null ? Locale.getDefault() : gameLanguage;
    }

    public static String getGameLanguageStr() {
        return getGameLanguage().getLanguage();
    }

    /**
     * Keeps the language and applies it to the resources of the application and the game's
     * activity, so the SDK's screens show it.
     */
    public static void setGameLanguage(Locale locale) {
        gameLanguage = locale;
        applyLocale(application, locale);
        applyLocale(getGameActivity(), locale);
    }

    private static void applyLocale(Context context, Locale locale) {
        if (context == null || locale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String getGamePlayerId() {
        return gamePlayerId;
    }

    public static String getGamePlayerName() {
        return gamePlayerName;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    /**
     * The game reports its player once the player is online; GameOnlineEvent tells the modules
     * (the social module's H5 preload starts on it).
     */
    public static void setGameUserInfo(String playerId, String playerName, String serverId) {
        gamePlayerId = playerId;
        gamePlayerName = playerName;
        gameServerId = serverId;
        EventBus.getDefault().post(new GameOnlineEvent());
    }

    /**
     * Before the game reloads: drops the SDK's calls still running, so no answer meant for the old
     * game session reaches the new one.
     */
    public static void release() {
        IxriZaHttp.cancelAll();
    }

    public static void clearGameUserInfo() {
        gamePlayerId = null;
        gamePlayerName = null;
        gameServerId = null;
    }
}
