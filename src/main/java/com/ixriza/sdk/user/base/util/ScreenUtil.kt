package com.ixriza.sdk.user.base.util

import android.app.Activity

object ScreenUtil {

    /** The height of the system's navigation bar; 0 when the system names none. */
    fun getNavigationBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
