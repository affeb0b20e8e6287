package com.ixriza.sdk.core.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Opens the account module's screens from modules that cannot depend on it; the module is reached
 * by reflection, as UCProxyActivity reaches IxriZaAccount.
 */
public class EntryProvider {
    private static final String ROUTE_UTIL = "com.ixriza.sdk.user.base.util.RouteUtil";

    /**
     * Opens the login dialog ("login_dialog") on the game's activity, added over what it shows or,
     * with isAdd false, in its place.
     */
    public static void openThirdPartyLoginActivity(boolean isAdd) {
        Activity activity = IxriZaCore.getGameActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            try {
                Class.forName(ROUTE_UTIL).getMethod("open", Context.class, String.class, Bundle.class, boolean.class)
                        .invoke(null, activity, "login_dialog", null, isAdd);
            } catch (Exception e) {
                LogUtil.e("Cannot open the login dialog: " + e);
            }
        });
    }
}
