package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that, once started, stays disabled for its count-down (60 seconds unless set), showing
 * what the Action makes of the time left; at the end, or on stop(), it is enabled again and the
 * Action's onFinish runs.
 */
class CountDownButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {
    private var countDownSecs = 60
    private var action: Action? = null
    private var timer: CountDownTimer? = null

    fun setCountDownSecs(secs: Int) {
        countDownSecs = secs
    }

    fun setAction(action: Action?) {
        this.action = action
    }

    fun start() {
        timer?.cancel()
        isEnabled = false
        timer = object : CountDownTimer(countDownSecs * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                action?.let { text = it.format(millisUntilFinished) }
            }

            override fun onFinish() {
                stop()
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
        isEnabled = true
        action?.onFinish()
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    interface Action {
        /** The button's text while millisUntilFinished are left. */
        fun format(millisUntilFinished: Long): CharSequence

        fun onFinish()
    }
}
