/*
 * A hint dialog with an optional title, a message and a confirm button; it closes on a click or
 * when a five-second countdown ends. show fills the fields before display, onViewCreated builds
 * the timer, onStart starts it and onDetach cancels it. closeDialog is the single exit path. An
 * atomic flag guards it, so it dismisses the dialog and calls the listener at most once.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R
import java.util.concurrent.atomic.AtomicBoolean

class UCCommonHintDialog : DialogFragment() {
    private var title: String? = null
    private var contentText: String? = null
    private var listener: (() -> Unit)? = null
    private var timer: CountDownTimer? = null
    /**
     * Countdown length in seconds; with a 1000 ms tick the timer runs 1000 * 5 = 5000 ms before
     * onFinish.
     */
    private val countDownSecs = 5L
    /**
     * Set by the first closeDialog call, so a click and the timer finishing cannot both dismiss
     * the dialog or both invoke the listener.
     */
    private val hasClosed = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.uc_dialogFragment_theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.uc_common_hint_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only an empty title hides the view; a null title leaves it visible with null text.
        if (title?.isEmpty() == true) {
            view?.findViewById<TextView>(R.id.tvTitle)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tvTitle)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvTitle)?.text = title
        }
        contentText?.also { view?.findViewById<TextView>(R.id.tvContent)?.text = it }
        view?.findViewById<Button>(R.id.btnConfirm)?.setOnClickListener { closeDialog() }
        timer =
            object : CountDownTimer(1000 * countDownSecs, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    closeDialog()
                }
            }
    }


    private fun closeDialog() {
        // getAndSet returns the previous value, so the second and later calls see true and return
        // early.
        if (hasClosed.getAndSet(true)) {
            return
        }
        timer?.cancel()
        timer = null
        dismissAllowingStateLoss()
        // The listener runs after dismissAllowingStateLoss, which does not throw when called after
        // the state has been saved.
        listener?.also { it.invoke() }
    }

    override fun onStart() {
        super.onStart()
        // Each onStart starts the countdown again from the full five seconds, as long as the timer
        // still exists.
        timer?.also { it.start() }
    }

    override fun onDetach() {
        super.onDetach()
        timer?.also {
            it.cancel()
            timer = null
        }
    }

    companion object {
        @JvmStatic
        fun show(contentText: String, cancelable: Boolean, activity: FragmentActivity, title: String? = null, listener: (() -> Unit)? = null) {
            val dialog = UCCommonHintDialog()
            dialog.isCancelable = cancelable
            dialog.contentText = contentText
            dialog.title = title
            dialog.listener = listener
            dialog.show(activity.supportFragmentManager, "UCCommonHintDialog")
        }
    }
}
