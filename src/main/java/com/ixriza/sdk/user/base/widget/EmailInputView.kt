/*
 * Builds an email text field with a clear button and a dropdown arrow that opens a list of cached
 * accounts. Entries come from the cache service and are copied into an EmailListPopupWindow the
 * first time the popup is accessed. Picking one fills the field, notifies EmailSelectedListener
 * and resets the arrow. The arrow's selected state stands for an open popup, and isDismiss lets
 * one arrow click be skipped. Text edits drive the clear button and are forwarded to
 * EditTextAfterTextChanged.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.email.EmailCacheService
import com.ixriza.sdk.user.email.EmailCacheServiceFactory
import com.ixriza.sdk.user.ui.ItemClickListener

class EmailInputView : LinearLayout {
    private var afterTextChangedListener: EditTextAfterTextChanged? = null

    /**
     * Lazy and nullable: with no service, getEmailList falls back to an empty list, so the arrow
     * is hidden and the popup starts empty.
     */
    private val emailCacheService: EmailCacheService? by lazy {
        EmailCacheServiceFactory.getEmailCacheService()
    }

    internal fun getEmailList(): List<UserListInfo> {
        return emailCacheService?.cachedEmailList ?: emptyList()
    }

    /**
     * Built on first access, which onSizeChanged forces at the first layout. Its list is a copy
     * taken then, so later cache changes reach it only through its own removals. When that list
     * becomes empty, the arrow is hidden via toggleExpand(false).
     */
    private val emailListPopupWindow: EmailListPopupWindow by lazy {
        EmailListPopupWindow(
            context,
            this,
            getEmailList().toMutableList(),
            object : ItemClickListener<UserListInfo> {
                override fun onItemClicked(position: Int, item: UserListInfo) {
                    listener?.onEmailSelected(item)
                    findViewById<EditText>(R.id.etEmail)?.setText(item.name)
                    findViewById<EditText>(R.id.etEmail)?.clearFocus()
                    // The pick closes the popup, so the next arrow click opens it again.
                    findViewById<ImageView>(R.id.ivArrow)?.isSelected = false
                }
            },
            { toggleExpand(false) }
        )
    }

    private var listener: EmailSelectedListener? = null
    private var showExpand : Boolean = true
    /**
     * When true, the next arrow click only clears this flag; it neither opens the popup nor flips
     * the arrow.
     */
    internal var isDismiss : Boolean = false

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LinearLayout.inflate(context, R.layout.uc_common_input_email_view, this)
        // The textHint attribute is read inside try so the TypedArray is recycled even if reading
        // fails. A missing value becomes an empty string, which leaves the layout's own hint in
        // place.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmailInputView)
        val textHint = try {
            typedArray.getString(R.styleable.EmailInputView_textHint) ?: ""
        } finally {
            typedArray.recycle()
        }
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener {
            findViewById<EditText>(R.id.etEmail)?.setText("")
        }

        // The arrow is shown only if the cache holds at least one entry when the view is
        // constructed.
        if (getEmailList().isEmpty()) {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.ivArrow)?.setOnClickListener {

            if (isDismiss) {
                isDismiss = false
                return@setOnClickListener
            }

            // Unselected means closed, so a click opens the popup. A click while selected only
            // flips the state back and does not call dismiss.
            if (!it.isSelected) {
                val location = IntArray(2)
                getLocationOnScreen(location)
                emailListPopupWindow.showAsDropDown(this)
            }

            // 改变当前ImageView的选择状态
            it.isSelected = !it.isSelected
        }
        if (!TextUtils.isEmpty(textHint)) {
            findViewById<EditText>(R.id.etEmail)?.hint = textHint
        }
        findViewById<EditText>(R.id.etEmail)?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var isShowClose = false
                // The clear button shows only for non-empty text in a focused field, and every
                // other case hides it. A setText on an unfocused field therefore leaves it hidden.
                if (!TextUtils.isEmpty(s?.toString())) {
                    if (findViewById<EditText>(R.id.etEmail)?.hasFocus() ?: true) {
                        findViewById<ImageView>(R.id.ivClose)?.visibility = View.VISIBLE
                        isShowClose = true
                    }
                }
                if(!isShowClose) {
                    findViewById<ImageView>(R.id.ivClose)?.visibility = View.GONE
                }

                afterTextChangedListener?.onAfterTextChanged(s?.toString())
            }
        })

        findViewById<EditText>(R.id.etEmail)?.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->

                findViewById<ImageView>(R.id.ivClose)?.let {
                    // Gaining focus restores the clear button only when there is text; losing
                    // focus always hides it.
                    if (hasFocus) {
                        val content = findViewById<EditText>(R.id.etEmail)?.text?.toString()
                        it.visibility = if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
                    } else {
                        it.visibility = View.GONE
                    }
                }
            }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the popup as wide as this view, because the width taken from the anchor at
        // construction may be zero before layout.
        emailListPopupWindow.width = w
    }

    fun getEmail(): String? {
        return findViewById<EditText>(R.id.etEmail)?.text?.toString()
    }

    fun setEmail(email: String?) {
        findViewById<EditText>(R.id.etEmail)?.setText(email)
    }

    /**
     * Treats the first cached entry as the default pick: it notifies the listener, fills the field
     * and drops focus. An empty cache does nothing.
     */
    fun selectedLastLoginUserInfo() {
        // default select the first
        if (getEmailList().isNotEmpty()) {
            val userListInfo = getEmailList().first()
            listener?.onEmailSelected(userListInfo)
            findViewById<EditText>(R.id.etEmail)?.setText(userListInfo.name)
            findViewById<EditText>(R.id.etEmail)?.clearFocus()
        }
    }

    fun setEmailSelectedListener(listener: EmailSelectedListener) {
        this.listener = listener
    }

    fun toggleExpand(show: Boolean) {
        showExpand = show
        if (show) {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivArrow)?.visibility = View.GONE
        }
    }

    /**
     * If the lazy popup has not been built yet, this call builds it first.
     */
    fun dismiss() {
        emailListPopupWindow.dismiss()
    }

    fun setEditTextAfterTextChanged(onAfterTextChanged: EditTextAfterTextChanged) {
        this.afterTextChangedListener = onAfterTextChanged
    }

    fun getEditText(): EditText? {
        return findViewById<EditText>(R.id.etEmail)
    }

    interface EmailSelectedListener {

        fun onEmailSelected(userListInfo: UserListInfo)
    }

    interface EditTextAfterTextChanged {
        fun onAfterTextChanged(text: String?)
    }
}
