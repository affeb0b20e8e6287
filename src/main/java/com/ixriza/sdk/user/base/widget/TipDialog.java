/*
 * Wraps AlertDialog.Builder so that the positive button gets its click handler only after the
 * dialog is shown. setPositiveButton stores the listener and registers the button with no
 * listener; show() then gives the button a handler that first dismisses the dialog and then calls
 * the stored listener.
 */
package com.ixriza.sdk.user.base.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain message dialog with one button, for games without the new user center.
 */
public class TipDialog {

    public interface OnPositiveButtonClickListener {
        void onClick(View view);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private OnPositiveButtonClickListener positiveListener;

        public Builder(Activity activity) {
            builder = new AlertDialog.Builder(activity);
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /** The button closes the dialog, then the listener gets the button. */
        public Builder setPositiveButton(int textRes, OnPositiveButtonClickListener listener) {
            positiveListener = listener;
            // The null listener still makes the dialog create the button, which show() wires up.
            builder.setPositiveButton(textRes, null);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog show() {
            AlertDialog dialog = builder.show();
            // The button exists only once the dialog is shown, so this must follow builder.show().
            View button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                dialog.dismiss();
                // With no listener set, a click only dismisses the dialog.
                if (positiveListener != null) {
                    positiveListener.onClick(view);
                }
            });
            return dialog;
        }
    }
}
