package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton

/**
 * The button that sends a screen's form: enabled only while every related EditText holds text,
 * and disabled from start() to stop() while its request runs, so it is not sent twice.
 */
class SendButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {
    private val relatedEditTexts = mutableListOf<EditText>()
    private var sending = false

    /** A null EditText is left out. */
    fun addRelatedEditText(editText: EditText?) {
        editText ?: return
        relatedEditTexts.add(editText)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                refresh()
            }
        })
        refresh()
    }

    fun start() {
        sending = true
        isEnabled = false
    }

    fun stop() {
        sending = false
        refresh()
    }

    private fun refresh() {
        isEnabled = !sending && relatedEditTexts.all { !it.text.isNullOrEmpty() }
    }
}
