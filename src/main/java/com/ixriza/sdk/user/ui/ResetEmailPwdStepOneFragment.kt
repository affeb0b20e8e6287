package com.ixriza.sdk.user.ui

import android.os.Bundle
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.EmailVerifyCodeSendResult
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * First step of the email password reset: the email (given by the caller, and locked when it says
 * so), to which a verify code is sent; step two then takes the code and the new password.
 */
class ResetEmailPwdStepOneFragment : BaseEmailFragment() {

    override fun layoutId() = R.layout.uc_bind_step_one_view

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_reset_password_title))
        val emailView = requireView().findViewById<EmailInputView>(R.id.llEmail)
        emailView?.toggleExpand(false)
        emailView?.setEmail(arguments?.getString(KEY_EMAIL))
        emailView?.getEditText()?.isEnabled = arguments?.getBoolean(KEY_EMAIL_CAN_EDITABLE, true) ?: true
        requireView().findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(emailView?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnNext)?.setOnClickListener {
            closeInput()
            emailViewModel.sendVerifyCodeForReset(requireActivity(), emailView?.getEmail())
        }
        emailViewModel.emailVerifyCodeSendLiveData.observe(this, Observer { onSendVerifyCodeResult(it) })
    }

    /** The code is sent: step two opens with the email and the caller's tag. */
    private fun onSendVerifyCodeResult(result: EmailVerifyCodeSendResult) {
        when {
            result.isStart -> requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            result.isCompleted -> requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            result.isSuccess -> {
                if (isLandscape()) {
                    hide()
                }
                val bundle = Bundle()
                bundle.putString(KEY_EMAIL, requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail())
                bundle.putString(KEY_FRAGMENT_SOURCE, arguments?.getString(KEY_FRAGMENT_SOURCE))
                RouteUtil.open(requireActivity(), "email_reset_pwd_step_two", bundle)
            }
        }
    }
}
