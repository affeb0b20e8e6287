/*
 * Attaches two password-field behaviours to an EditText: a CheckBox that switches between plain
 * and masked text, and a delete view that clears the field and is shown only while the field holds
 * text. A null view skips whatever parts need it.
 */
package com.ixriza.sdk.user.base.util

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText

object EditTextUtil {
    fun togglePwd(editText: EditText?, checkBox: CheckBox?) {
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                editText?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // After the transformation method is swapped, this puts the cursor at the end of
                // the current text.
                editText?.setSelection((editText.text ?: null).toString().length)
            } else {
                editText?.transformationMethod = PasswordTransformationMethod.getInstance()
                editText?.setSelection((editText.text ?: null).toString().length)
            }
        }
    }

    fun registerDeleteListener(editText: EditText?, delView: View?) {
        // Clicking the delete view clears the input
        delView?.setOnClickListener { editText?.setText("") }

        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                // This runs after every edit, including the clear done by the delete view, so
                // clearing hides the view. Until the first edit, the view keeps its layout
                // visibility.
                if (TextUtils.isEmpty(s.toString())) {
                    delView?.visibility = View.GONE
                } else {
                    delView?.visibility = View.VISIBLE
                }
            }
        })
    }
}
