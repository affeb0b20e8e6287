/*
 * Asks the input method service to hide the keyboard of the window the given view belongs to.
 */
package com.ixriza.sdk.component.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AppUtil {

    /** Hides the soft keyboard shown for the view's window. */
    public static void closeInputMethod(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null service leaves the keyboard as it is.
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
