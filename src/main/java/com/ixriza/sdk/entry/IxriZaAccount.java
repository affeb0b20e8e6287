package com.ixriza.sdk.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.sdk.user.base.AccountManager;
import com.ixriza.sdk.user.base.LoginManager;
import com.ixriza.sdk.user.base.OnUserCallbackListener;
import com.ixriza.sdk.user.base.UserCallbackManager;
import com.ixriza.sdk.user.base.UserInstanceManager;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.util.RouteUtil;
import com.ixriza.sdk.user.google.GoogleManager;
import com.ixriza.sdk.user.google.OnGoogleBindListener;
import com.ixriza.sdk.user.google.OnGoogleLoginListener;
import com.ixriza.sdk.user.hikitsugi.Constants;
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager;

/**
 * The game's account calls.
 */
public final class IxriZaAccount {

    /** The platforms whose bind status the game asks for. */
    public enum IxriZaUserPlatform {
        EMAIL("email"), FACEBOOK("facebook"), GOOGLE("google");

        final String platform;

        IxriZaUserPlatform(String platform) {
            this.platform = platform;
        }
    }

    private IxriZaAccount() {
    }

    public static void setOnUserCallbackListener(OnUserCallbackListener listener) {
        UserCallbackManager.getInstance().setOnUserCallbackListener(listener);
    }

    /**
     * Logs the player in; the result reaches the OnUserCallbackListener. After a Hikitsugi
     * register or transfer (last login type "hikitsugi") it is the Hikitsugi auto login.
     */
    public static void login(Activity activity) {
        if (LoginManager.SP_HIKITSUGI.equals(LoginManager.getInstance().getLastLoginType())) {
            HikitsugiManager.getInstance().login(activity);
        } else {
            LoginManager.getInstance().login(activity);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInstanceManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** The logged-in account has an email or a third party bound. */
    public static boolean isAccountBound() {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        return account != null && (account.hasBoundEmail() || account.hasBoundAnyThirdParty());
    }

    /** Whether the logged-in account has the platform bound; false for none or no account. */
    public static boolean getUserBindStatus(IxriZaUserPlatform platform) {
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account == null || platform == null) {
            return false;
        }
        return platform == IxriZaUserPlatform.EMAIL ? account.hasBoundEmail() : account.hasBoundTo(platform.platform);
    }

    public static void showUserCenter(Activity activity) {
        openScreen(activity, RouteUtil.USER_CENTER_FRAGMENT, null);
    }

    public static void showBindAccountView(Activity activity) {
        openScreen(activity, RouteUtil.BIND_FRAGMENT, null);
    }

    public static void showSwitchAccountView(Activity activity) {
        openScreen(activity, RouteUtil.LOGIN_FRAGMENT, null);
    }

    public static void showStartNewGameView(Activity activity) {
        openScreen(activity, RouteUtil.REGISTER_STEP_ONE_FRAGMENT, null);
    }

    /** Puts the user-center screen over the game's activity, on its UI thread. */
    private static void openScreen(Activity activity, String tag, Bundle args) {
        activity.runOnUiThread(() -> RouteUtil.open(activity, tag, args, true));
    }

    /** The Hikitsugi screen; openScenes 1 and 2 offer register, others setting a password. */
    public static void showHikitsugiManageView(FragmentActivity activity, int openScenes) {
        Bundle args = new Bundle();
        args.putInt(Constants.KEY_OPEN_SCENES, openScenes);
        openScreen(activity, Constants.TAG_MANAGE, args);
    }

    public static void setOnGoogleBindListener(OnGoogleBindListener listener) {
        GoogleManager.getInstance().setOnGoogleBindListener(listener);
    }

    public static void setOnGoogleLoginListener(OnGoogleLoginListener listener) {
        GoogleManager.getInstance().setOnGoogleLoginListener(listener);
    }

    public static void unlockGoogleAchievement(String achievementId) {
        GoogleManager.getInstance().unlockAchievement(achievementId);
    }

    public static void incrementGoogleAchievement(String achievementId, int numSteps) {
        GoogleManager.getInstance().incrementAchievement(achievementId, numSteps);
    }

    /** Achievements can be unlocked while a player is signed in to Play Games. */
    public static boolean isGoogleAchievementUnlockable() {
        return GoogleManager.getInstance().isLoginByGoogle();
    }

    public static void viewGoogleAchievementInfo() {
        GoogleManager.getInstance().displayAchievement();
    }

    public static void showGoogleVideoOverlay() {
        GoogleManager.getInstance().showVideoOverlay();
    }
}
