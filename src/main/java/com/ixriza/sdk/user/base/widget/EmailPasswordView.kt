/*
 * Wraps a password EditText, a show/hide CheckBox and a clear ImageView, all inflated from one
 * layout and looked up by id on each use instead of being held in fields. The constructor reads an
 * optional hint attribute and wires the toggle and the clear button. It also adds a text listener
 * and a focus listener, which together keep the clear button shown only while the field has focus
 * and text. It then hands the field to ViewUtil.disableCopyAndPaste. The public methods read or
 * change those same inflated children.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.ixriza.sdk.component.util.ViewUtil
import com.ixriza.sdk.user.base.R

class EmailPasswordView: LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All three constructors end here. inflate attaches the layout's children directly to this
     * LinearLayout, so every findViewById below searches them.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.uc_common_input_pwd, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmailPasswordView)
        var pwdHint: String
        // The TypedArray is recycled in finally so it is released even if reading fails, and an
        // absent pwdHint becomes an empty string.
        try {
            pwdHint = typedArray.getString(R.styleable.EmailPasswordView_pwdHint) ?: ""
        } finally {
            typedArray.recycle()
        }

        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        findViewById<CheckBox>(R.id.cbToggle)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // A checked box means masked: true applies PasswordTransformationMethod and false
                // shows plain text. setDefaultVisible depends on this by inverting its argument.
                if (isChecked) {
                    findViewById<EditText>(R.id.etPwd)?.transformationMethod = PasswordTransformationMethod.getInstance()
                    // Puts the caret after the last character, so a text of length 8 gets
                    // selection 8. It falls back to 0 when the field or its text is missing.
                    findViewById<EditText>(R.id.etPwd)?.setSelection(findViewById<EditText>(R.id.etPwd)?.text?.toString()?.length ?: 0)
                } else {
                    findViewById<EditText>(R.id.etPwd)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<EditText>(R.id.etPwd)?.setSelection(findViewById<EditText>(R.id.etPwd)?.text?.toString()?.length ?: 0)
                }
            }
        })

        // The clear button starts hidden, and the text and focus listeners below decide when it
        // appears.
        findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etPwd)?.setText("")
        }

        // Only a non-empty attribute replaces the hint set in the layout.
        if (!TextUtils.isEmpty(pwdHint)) {
            findViewById<EditText>(R.id.etPwd)?.hint = pwdHint
        }

        findViewById<EditText>(R.id.etPwd)?.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // If etPwd is missing, hasFocus()?.not() is null and the comparison is false, so
                // only the empty-text check decides.
                if (TextUtils.isEmpty(s?.toString()) || findViewById<EditText>(R.id.etPwd)?.hasFocus()?.not() == true) {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
                }
            }
        })

        // Applies the same rule as afterTextChanged on focus changes, so leaving the field hides
        // the button and returning to a filled field shows it again.
        findViewById<EditText>(R.id.etPwd)?.setOnFocusChangeListener { v, hasFocus ->
            findViewById<ImageView>(R.id.ivClose)?.visibility = when {
                hasFocus -> if (TextUtils.isEmpty(findViewById<EditText>(R.id.etPwd)?.text?.toString()))  View.GONE else View.VISIBLE
                else -> View.GONE
            }

        }
        ViewUtil.disableCopyAndPaste(findViewById<EditText>(R.id.etPwd))
    }

    fun setTextHint(hint: String?) {
        findViewById<EditText>(R.id.etPwd)?.hint = hint
    }

    fun getEditText(): EditText? = findViewById(R.id.etPwd)

    /**
     * Returns null when the layout has no etPwd.
     */
    fun getPassword() = findViewById<EditText>(R.id.etPwd)?.text?.toString()

    /**
     * Returns null rather than Unit when the field is missing.
     */
    fun setPassword(pwd: String?): Unit? = findViewById<EditText>(R.id.etPwd)?.setText(pwd)

    fun setDefaultVisible(defaultVisible: Boolean){
        // Inverted because a checked toggle means masked, so passing true unchecks the box. When
        // the state actually changes, the listener above runs.
        findViewById<CheckBox>(R.id.cbToggle).isChecked = !defaultVisible
    }

    fun setEditTextKeyListener(keyListener: View.OnKeyListener) {
        findViewById<EditText>(R.id.etPwd)?.setOnKeyListener(keyListener)
    }

    /**
     * Returns the requestFocus result, or null when the field is missing.
     */
    fun setEditTextRequestFocus(): Boolean? {
        return findViewById<EditText>(R.id.etPwd)?.requestFocus()
    }

    fun setToggleVisible(visible: Boolean){
        findViewById<CheckBox>(R.id.cbToggle)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

}
