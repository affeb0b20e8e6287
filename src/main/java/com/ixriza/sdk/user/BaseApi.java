package com.ixriza.sdk.user;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Base of the third-party sign-in wrappers: a progress dialog on the game's activity while a
 * sign-in runs, so the player cannot act on the game until the platform answers.
 */
public abstract class BaseApi {
    private ProgressDialog dialog;

    /** Replaces any dialog still showing; nothing is shown on a finishing activity. */
    protected void showDialog(Activity activity) {
        hideDialog();
        if (activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void hideDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
