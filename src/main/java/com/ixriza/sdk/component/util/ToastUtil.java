/*
 * Shows toasts on the application context. The short and long variants take either text or a
 * string resource id, and all of them end in showToast.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts; a missing context or an empty text shows nothing.
 */
public class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        if (context != null && !TextUtils.isEmpty(text)) {
            // Because the toast is built on the application context, it keeps no reference to an
            // activity passed in.
            Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
    }

    public static void showToastShort(Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastShort(Context context, int textRes) {
        // The null check comes before getString, which would otherwise be called on a null
        // context.
        if (context != null) {
            showToastShort(context, context.getString(textRes));
        }
    }

    public static void showToastLong(Context context, String text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, int textRes) {
        if (context != null) {
            showToastLong(context, context.getString(textRes));
        }
    }
}
