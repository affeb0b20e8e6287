/*
 * A reusable confirm/cancel tip dialog: callers configure title, message, button labels and click
 * listeners through the setters, then call show. The setters only store values in fields;
 * onViewCreated calls initDatas, which copies them into the inflated uc_common_tip_dialog views.
 * So setters must run before the view is created, and later calls do not update a dialog already
 * shown. Each button click dismisses the dialog first and then notifies its listener.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixriza.sdk.user.base.R

class UCCommonTipDialog : DialogFragment() {

    private var message: String? = null
    private var positiveBtnText: String? = null
    private var negativeBtnText: String? = null
    private var title: String? = null
    /**
     * Defaults to false, so tvTitle stays hidden unless setTitle(true, ...) is called.
     */
    private var showTitle = false
    private var onPositiveButtonClickListener: OnPositiveButtonClickListener? = null
    private var onNegativeButtonClickListener: OnNegativeButtonClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE drops the window title, leaving tvTitle in the layout as the only title.
        setStyle(STYLE_NO_TITLE, R.style.uc_dialogFragment_theme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? =
            inflater.inflate(R.layout.uc_common_tip_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding happens here because the fragment's view is non-null only after onCreateView
        // returns, and initDatas dereferences it with !!.
        initDatas()
    }

    private fun initDatas() {
        view!!.findViewById<TextView?>(R.id.tvTitle)?.setText(title)
        view!!.findViewById<TextView?>(R.id.tvTitle)?.visibility =
                if (showTitle) View.VISIBLE else View.GONE
        view!!.findViewById<TextView?>(R.id.tvContent)
                ?.setText(message)
        // A null or empty label hides the button and attaches no listener; for example,
        // setPositiveBtnText("", l) shows no confirm button and l is never called.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            view!!.findViewById<Button?>(R.id.btnConfirm)?.visibility = View.VISIBLE
            view!!.findViewById<Button?>(R.id.btnConfirm)?.text = positiveBtnText
            view!!.findViewById<Button?>(R.id.btnConfirm)?.setOnClickListener {
                // dismiss comes before the callback, so the dialog closes even when the listener
                // is null.
                dismiss()
                onPositiveButtonClickListener?.onClick(it)
            }
        } else {
            view!!.findViewById<Button?>(R.id.btnConfirm)?.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(negativeBtnText)) {
            view!!.findViewById<Button?>(R.id.btnCancel)?.visibility = View.VISIBLE
            view!!.findViewById<Button?>(R.id.btnCancel)?.text = negativeBtnText
            view!!.findViewById<Button?>(R.id.btnCancel)?.setOnClickListener {
                dismiss()
                onNegativeButtonClickListener?.onClick(it)
            }
        } else {
            view!!.findViewById<Button?>(R.id.btnCancel)?.visibility = View.GONE
        }
    }

    /**
     * Like the other setters, this only stores the value, which takes effect only if called before
     * onViewCreated.
     */
    fun setMessage(message: String?) {
        this.message = message
    }

    fun setPositiveBtnText(
            positiveBtnText: String?,
            onPositiveButtonClickListener: OnPositiveButtonClickListener?
    ) {
        this.positiveBtnText = positiveBtnText
        this.onPositiveButtonClickListener = onPositiveButtonClickListener
    }

    fun setNegativeBtnText(
            negativeBtnText: String?,
            onNegativeButtonClickListener: OnNegativeButtonClickListener?
    ) {
        this.negativeBtnText = negativeBtnText
        this.onNegativeButtonClickListener = onNegativeButtonClickListener
    }

    fun setTitle(isShow: Boolean, text: String?) {
        this.title = text
        this.showTitle = isShow
    }

    fun interface OnPositiveButtonClickListener {
        fun onClick(view: View)
    }

    /**
     * Not a fun interface, so unlike the positive listener, Kotlin callers cannot pass a lambda
     * directly.
     */
    interface OnNegativeButtonClickListener {
        fun onClick(view: View)
    }

    fun show(activity: FragmentActivity) {
        // The fixed tag means every instance shown this way shares one FragmentManager tag.
        this.show(activity.supportFragmentManager, "UCCommonTipDialog")
    }
}
