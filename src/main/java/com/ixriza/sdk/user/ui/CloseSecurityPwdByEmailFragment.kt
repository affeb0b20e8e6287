/*
 * Turns off the security password with a verification code that is emailed to the logged-in
 * account's address. setup wires the views to securityViewModel, registers three observers and
 * only then requests the first code, so the result of that first send reaches
 * onSendVerifyCodeResult. A successful send starts the resend countdown. Start and completed
 * events from the close request drive the confirm button's busy state. Any successful change of
 * the security-password switch closes the screen.
 */
package com.ixriza.sdk.user.ui

import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.EmailVerifyCodeSendResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

internal class CloseSecurityPwdByEmailFragment : BaseUCFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_by_email_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        // The confirm button starts disabled and is linked to the code input through
        // addRelatedEditText; clicking it submits the typed code.
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            closeSecurityPwd()
        }

        // If there is no logged-in account or its email is null, an empty string is put into the
        // hint instead.
        val email: String = AccountManager.getInstance().loginedAccount?.email ?: ""
        var hint: String = getStringById(R.string.sdk_close_security_pwd_by_email_hint)
        hint = StringUtil.documentReplace(hint, email)
        requireView().findViewById<TextView>(R.id.tvCloseSecurityPwdHint)?.text = hint

        // The 60-second countdown starts only on a successful send (see onSendVerifyCodeResult),
        // not when the send action is triggered.
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.countDownSec = 60
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            sendVerifyCode()
        }
        // The observers use the fragment itself as lifecycle owner.
        securityViewModel.getSecurityClosePwdByEmailLiveData().observe(this, { onCloseSecurityPwd(it) })
        securityViewModel.getEmailVerifyCodeSendLiveData().observe(this, { onSendVerifyCodeResult(it) })
        // 安全密码开关状态变化
        securityViewModel.getSecurityPwdSwitchChangeLiveData().observe(this, {
            if (it.isSuccess) {
                finish()
            }
        })
        // This first request is issued after the observers are registered, so its result is not
        // missed.
        sendVerifyCode()
    }

    /**
     * A failed result does nothing here: there is no toast and the countdown is not started.
     */
    fun onSendVerifyCodeResult(result: EmailVerifyCodeSendResult) {
        if (result.isSuccess) {
            ToastUtil.showToastLong(requireActivity(), getStringById(R.string.sdk_verification_code_has_been_sent_message))
            requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
        }
    }

    private fun sendVerifyCode() {
        securityViewModel.getSecurityPwdEmailVC(requireActivity())
    }

    private fun closeSecurityPwd() {
        closeInput()
        // The code may be null if the view is missing, and it is passed on unchanged.
        val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
        securityViewModel.closeSecurityPwdByEmailVC(requireActivity(), verifyCode)
    }

    /**
     * isStart is checked before isCompleted. A result that is neither leaves the button's state as
     * it is.
     */
    fun onCloseSecurityPwd(result: SecurityClosePasswordByEmailResult) {
        if (result.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (result.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirm)?.stop()
        }
    }
}
