/*
 * Shows whether an email account is bound. setAccountInfo picks, from the given AccountInfo, the
 * text for tvEmail and whether the red-dot and arrow icons are shown. The layout is inflated into
 * this LinearLayout itself, so the lookups find this view's own children.
 */
package com.ixriza.sdk.user.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.getStringById

/**
 * 邮箱账号状态View。
 * 未绑邮箱展示：
 * 【红点】未绑定提示
 *
 * 已绑邮箱展示：
 * (不展示红点) 邮箱账号
 *
 */
class EmailAccountStatusView : LinearLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LinearLayout.inflate(context, R.layout.uc_bind_email_account_status_view, this)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // The input-box background is set in code, so it replaces any background given through XML
        // attributes.
        background = resources.getDrawable(R.drawable.uc_login_dialog_input_bg)
    }

    fun setAccountInfo(accountInfo: AccountInfo?) {
        // A null accountInfo or a blank name counts as unbound, so the placeholder string replaces
        // the name and both icons are shown. With a name but no email, the name is shown and the
        // icons stay visible.
        if (TextUtils.isEmpty(accountInfo?.name)) {
            findViewById<ImageView>(R.id.ivRed)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivEmailArror)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmail)?.text = context.getStringById(R.string.sdk_status_unbound_info)
        } else {
            findViewById<TextView>(R.id.tvEmail)?.text = accountInfo?.name
            if (TextUtils.isEmpty(accountInfo?.email)) {
                findViewById<ImageView>(R.id.ivRed)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivEmailArror)?.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the icons' space, so the text does not shift
                // between states.
                findViewById<ImageView>(R.id.ivRed)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivEmailArror)?.visibility = View.INVISIBLE
            }
        }
    }
}
