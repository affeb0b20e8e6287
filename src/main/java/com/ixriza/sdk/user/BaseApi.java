package com.ixriza.sdk.user;

import android.app.Activity;

import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper;

/**
 * Base of the third-party sign-in wrappers: a progress dialog on the game's activity while a
 * sign-in runs, so the player cannot act on the game until the platform answers.
 */
public abstract class BaseApi {
    private final SimpleProgressDialogHelper dialog = new SimpleProgressDialogHelper();

    protected void showDialog(Activity activity) {
        dialog.show(activity);
    }

    protected void hideDialog() {
        dialog.dismiss();
    }
}
