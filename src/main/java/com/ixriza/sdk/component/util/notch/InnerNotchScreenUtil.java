package com.ixriza.sdk.component.util.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The display cutout (notch) of the activity's window, as Android 9 and later tell it.
 */
public class InnerNotchScreenUtil {

    /** The window's notch, or null before Android 9 or before the window is attached. */
    public static NotchProperty getNotchProperty(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return null;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? new NotchProperty(new Rect()) : new NotchProperty(new Rect(cutout.getSafeInsetLeft(),
                cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom()));
    }

    /** The window draws into the notch's edges, so its content needs the safe insets. */
    public static boolean isExtendNotchArea(Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity.getWindow().getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /** A notch: the insets that keep content clear of it (all 0 for none). */
    public static class NotchProperty {
        private final Rect safeInsetRect;

        NotchProperty(Rect safeInsetRect) {
            this.safeInsetRect = safeInsetRect;
        }

        public boolean isNotchScreen() {
            return !safeInsetRect.isEmpty() || safeInsetRect.top > 0 || safeInsetRect.left > 0;
        }

        public Rect getSafeInsetRect() {
            return safeInsetRect;
        }
    }
}
