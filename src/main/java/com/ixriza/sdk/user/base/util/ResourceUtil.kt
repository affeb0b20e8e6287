/*
 * Extension functions on Activity, Fragment and Context answer display questions: screen
 * orientation, localized strings, view ids looked up by name, and screen size in pixels. Each
 * reads the receiver's resources or window manager at call time, so results follow the current
 * configuration, and none keeps state between calls.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build

import androidx.fragment.app.Fragment

fun Fragment.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun Activity.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

/**
 * Any exception from getString, such as an unknown id, yields an empty string instead of
 * propagating.
 */
fun Fragment.getStringById(stringId: Int): String {
    return try {
        resources.getString(stringId)
    } catch (e: Exception) {
        ""
    }
}

fun Context.getStringById(stringId: Int): String {
    return try {
        resources.getString(stringId)
    } catch (e: Exception) {
        ""
    }
}

/**
 * getIdentifier returns 0, not null, when the app package has no id resource of that name.
 */
fun Context.getWidgetId(name: String):Int? {
   return resources.getIdentifier(name, "id", packageName)
}

fun Activity.getScreenHeight():Int {
    val point = Point()
    // From API 17 getRealSize reports the full display including system bars; older versions use
    // getSize.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        windowManager.defaultDisplay.getRealSize(point)
    } else {
        windowManager.defaultDisplay.getSize(point)
    }
    return point.y
}

fun Activity.getScreenWidth() :Int {
    val point = Point()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        windowManager.defaultDisplay.getRealSize(point)
    } else {
        windowManager.defaultDisplay.getSize(point)
    }
    return point.x
}
