/*
 * Second step of the email password reset: it shows the target email, collects a verification code
 * and a new password, and submits them through emailViewModel. setup must run first, because it
 * reads the email and source from arguments, wires the views and subscribes to the reset and
 * code-send LiveData. The result objects from those streams drive the confirm button's start/stop
 * state and the toast after a resend. On a successful reset they either reopen the login dialog or
 * go back.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.EmailResetPasswordResult
import com.ixriza.sdk.user.base.model.EmailVerifyCodeSendResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class ResetEmailPwdStepTwoFragment : BaseEmailFragment() {
    /**
     * Read from arguments in setup and sent with every reset and resend request; it becomes null
     * if that argument is absent.
     */
    private var email: String? = ""
    /**
     * Compared with "login_dialog" to choose where a successful reset leads.
     */
    private var fragmentSource: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_email_reset_pwd_fragment
    }

    override fun setup() {
        fragmentSource = arguments?.getString(KEY_FRAGMENT_SOURCE)
        email = arguments?.getString(KEY_EMAIL)
        view?.findViewById<TextView>(R.id.tvEmail)?.text = email
        setTitle(getStringById(R.string.sdk_reset_password_title))
        view?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }

        // In landscape the title and the hint are hidden, but the hint text is still filled in
        // below.
        if (isLandscape()) {
            hideTitle()
            view?.findViewById<TextView>(R.id.tvEmailHint)?.visibility = View.GONE
        }
        view?.findViewById<TextView>(R.id.tvEmailHint)?.text = StringUtil.documentReplace(
            getStringById(R.string.sdk_uc_code_hint),
            email ?: ""
        )
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(
            getStringById(R.string.sdk_new_password_inputbox)
        )
        view?.findViewById<SendButton>(R.id.btnConfirm)?.text =
            getStringById(R.string.sdk_save_button)
        // Starts disabled; the new-password and verification-code edit texts are both registered
        // with the button through addRelatedEditText.
        view?.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
            view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText()
        )
        view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText()
        )
        view?.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            modify()
        }
        view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            sendVerifyCode()
        }
        // Observed with the fragment as lifecycle owner, so results arrive only while it is at
        // least started.
        emailViewModel.emailResetPasswordLiveData.observe(this, Observer {
            onResetPasswordResult(it)
        })
        emailViewModel.emailVerifyCodeSendLiveData.observe(this, Observer {
            onSendVerifyCodeResult(it)
        })
        // Started once on entry, and again after each successful resend in onSendVerifyCodeResult.
        view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
    }

    fun onResetPasswordResult(emailResetPasswordResult: EmailResetPasswordResult) {
        // The branches are checked in order, so the success branch runs only when the result has
        // neither isStart nor isCompleted set.
        if (emailResetPasswordResult.isStart) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (emailResetPasswordResult.isCompleted) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.stop()
        } else if (emailResetPasswordResult.isSuccess) {
            // TextUtils.equals treats a null source as unequal, so a missing source takes the
            // back-click path.
            if (TextUtils.equals(
                    fragmentSource,
                    "login_dialog"
                )
            ) {
                // 从登录跳转进来的
                val bundle = Bundle()
                // Passes the same address on to the login dialog.
                bundle.putString(KEY_EMAIL, email)
                RouteUtil.open(
                    requireActivity(),
                    "login_dialog",
                    bundle,
                    false
                )
            } else {
                // Reuses the back button's listener, which shows the previous fragment from the
                // back stack and then calls finish.
                view?.findViewById<ImageView>(R.id.ivBack)?.performClick()
            }
        }
    }

    fun onSendVerifyCodeResult(emailVerifyCodeSendResult: EmailVerifyCodeSendResult) {
        // Failed sends get no handling here; only a success shows the toast and restarts the code
        // view.
        if (emailVerifyCodeSendResult.isSuccess) {
            ToastUtil.showToastLong(
                requireActivity(),
                getStringById(R.string.sdk_verification_code_has_been_sent_message)
            )
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
        }
    }

    fun modify() {
        // Closes the input first; the password and code are read as they are and may be null if
        // their views are missing, and nothing here checks them before resetEmailPassword.
        closeInput()
        val password = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val verifyCode =
            view?.findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
        emailViewModel.resetEmailPassword(requireActivity(), email, verifyCode, password)
    }

    private fun sendVerifyCode() {
        emailViewModel.sendVerifyCodeForReset(requireActivity(), email)
    }
}
