package com.ixriza.sdk.user.base.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment

/**
 * Tells a fragment when the soft keyboard shows or hides: the keyboard is taken as shown while
 * the visible part of the fragment's window is less than four fifths of its root view's height.
 */
class KeyboardStatusDetector {
    private var rootView: View? = null
    private var visibilityListener: KeyboardVisibilityListener? = null
    private var keyboardVisible = false

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = rootView ?: return@OnGlobalLayoutListener
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val visible = root.height > 0 && frame.height() < root.height * 4 / 5
        if (visible != keyboardVisible) {
            keyboardVisible = visible
            visibilityListener?.onVisibilityChanged(visible)
        }
    }

    /** Watches the fragment's view; null when it has none yet. */
    fun registerFragment(fragment: Fragment): KeyboardStatusDetector? {
        val view = fragment.view ?: return null
        rootView = view
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        return this
    }

    fun setmVisibilityListener(listener: KeyboardVisibilityListener?): KeyboardStatusDetector {
        visibilityListener = listener
        return this
    }

    fun unregister() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        rootView = null
    }

    interface KeyboardVisibilityListener {
        fun onVisibilityChanged(isShowing: Boolean)
    }
}
