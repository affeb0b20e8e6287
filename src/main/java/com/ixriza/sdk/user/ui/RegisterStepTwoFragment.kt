package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Second registration step: the email checked in step one, the verify code sent to it (when step
 * one says one is needed) and a password, then registerWithEmail.
 */
class RegisterStepTwoFragment : BaseRegisterFragment() {
    private var email = ""

    override fun inflateStub() {
        vsStepTwo?.inflate()
        email = arguments?.getString(KEY_EMAIL) ?: ""
        val needVerify = arguments?.getBoolean(KEY_NEED_VERIFY) ?: false
        requireView().findViewById<TextView>(R.id.tvEmail)?.text = email
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility =
            if (needVerify) View.VISIBLE else View.GONE
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            emailViewModel.sendVerifyCodeForBind(requireActivity(), email)
        }
        // As in binding: the code gates the button only when it is asked for.
        requireView().findViewById<SendButton>(R.id.btnBind)?.isEnabled = false
        if (needVerify) {
            requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText()
            )
        }
        requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText()
        )
        requireView().findViewById<SendButton>(R.id.btnBind)?.setOnClickListener {
            closeInput()
            val pwd = requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword()
            val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode()
            emailViewModel.registerWithEmail(requireActivity(), email, pwd, verifyCode)
        }
        if (needVerify) {
            emailViewModel.sendVerifyCodeForBind(requireActivity(), email)
        }
    }

    override fun onVerifyCodeSent() {
        ToastUtil.showToastShort(context, R.string.sdk_verification_code_has_been_sent_message)
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()
    }

    /**
     * 1 starts the button's progress state, 2 (registered and logged in) closes the step, and any
     * other value stops the button.
     */
    override fun onEmailOperationResult(result: Int) {
        when (result) {
            1 -> requireView().findViewById<SendButton>(R.id.btnBind)?.start()
            2 -> finish()
            else -> requireView().findViewById<SendButton>(R.id.btnBind)?.stop()
        }
    }
}
