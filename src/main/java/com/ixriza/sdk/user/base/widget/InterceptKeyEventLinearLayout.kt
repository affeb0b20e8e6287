package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.LinearLayout

/**
 * The root of a user-center screen: while it has the focus, Back (on release) goes to the screen's
 * listener instead of the activity.
 */
class InterceptKeyEventLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var onKeyBackListener: OnKeyBackListener? = null

    /** Sets the listener of Back. */
    fun OnKeyBackListener(listener: OnKeyBackListener?) {
        onKeyBackListener = listener
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val listener = onKeyBackListener
        if (listener != null && event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                listener.onKeyBack()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    interface OnKeyBackListener {
        fun onKeyBack()
    }
}
