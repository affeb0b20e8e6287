package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesAccount;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.GamesSignInClient;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.core.IxriZaCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Play Games for GoogleManager: the sign-in, which yields a server auth code for the client id of
 * the settings, and the signed-in player's achievements and video overlay. One instance per
 * process; a new sign-in replaces the callback of one still waiting.
 */
public class GoogleApi {
    /** The sign-in screen's result comes back to the game activity with this request code. */
    static final int SIGN_IN_REQUEST_CODE = 9001;

    private static volatile GoogleApi instance;

    private String clientId;
    private OnAuthCallBack callBack;
    /** The signed-in player; null until a sign-in succeeds. */
    private GamesAccount account;

    private GoogleApi() {
    }

    public static GoogleApi getInstance() {
        if (instance == null) {
            synchronized (GoogleApi.class) {
                if (instance == null) {
                    instance = new GoogleApi();
                }
            }
        }
        return instance;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Opens the sign-in screen; its result, through onActivityResult, gives callBack the server
     * auth code. Without Play services their error dialog shows instead and nothing is called back.
     */
    public void signIn(Activity activity, OnAuthCallBack callBack) {
        if (!GooglePlayServicesHelper.checkPlayServices(activity)) {
            return;
        }
        this.callBack = callBack;
        activity.startActivityForResult(new GamesSignInClient(clientId).getSignInIntent(), SIGN_IN_REQUEST_CODE);
    }

    public boolean isSignedIn() {
        return account != null;
    }

    /**
     * A sign-in that failed or was left is only logged: the callers act on success alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SIGN_IN_REQUEST_CODE) {
            return;
        }
        GamesAccount signedIn = GamesSignInClient.getSignedInAccount(resultCode, data);
        if (signedIn == null) {
            Map<String, String> map = new HashMap<>();
            map.put("where", "GoogleApi|onActivityResult");
            map.put("resultCode", String.valueOf(resultCode));
            IxriZaLogger.logInfo("accountGoogleAuth", map);
            return;
        }
        account = signedIn;
        if (callBack != null) {
            callBack.onLoginSuccess(signedIn.getServerAuthCode());
        }
    }

    // The achievements and the overlay belong to the signed-in player: without one they do nothing.

    public void unlockAchievement(String achievementId) {
        if (account != null) {
            new GamesClient(account).unlock(achievementId);
        }
    }

    public void incrementAchievement(String achievementId, int numSteps) {
        if (account != null) {
            new GamesClient(account).increment(achievementId, numSteps);
        }
    }

    public void showAchievements() {
        Activity activity = IxriZaCore.getGameActivity();
        if (account != null && activity != null) {
            activity.startActivity(new GamesClient(account).getAchievementsIntent());
        }
    }

    public void showVideoOverlay() {
        Activity activity = IxriZaCore.getGameActivity();
        if (account != null && activity != null) {
            activity.startActivity(new GamesClient(account).getCaptureOverlayIntent());
        }
    }

    /** Drops the waiting callback, so a sign-in result that arrives later reaches no one. */
    public void release() {
        callBack = null;
    }

    public interface OnAuthCallBack {
        void onLoginSuccess(String authCode);
    }
}
