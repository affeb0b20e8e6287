/*
 * Runs the second step of binding an email. It reads the email and need-verify flag from the
 * arguments and shows the email. When verification is needed, it reveals the verify-code field and
 * sends a code at once. The Bind button passes the email, password and code to
 * emailViewModel.bindWithEmail. Callbacks show a toast once a code is sent and switch the Bind
 * button between start and stop.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.EmailVerifyCodeView
import com.ixriza.sdk.user.base.widget.SendButton

class BindEmailStepTwoFragment: BaseEmailFragment() {
    override fun layoutId() = R.layout.uc_bind_step_two_view

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showPreviousFromBackStack()
                finish()
            }
        })

        // Missing arguments fall back to an empty email and no verification, so the verify-code
        // field stays hidden.
        val emailInput = arguments?.getString(KEY_EMAIL) ?: ""
        val needVerify = arguments?.getBoolean(KEY_NEED_VERIFY) ?: false

        // show email address
        requireView().findViewById<TextView>(R.id.tvEmail)?.text = emailInput

        // show or hide input verify code
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.visibility = if (needVerify)
            View.VISIBLE else View.GONE

        // setup verify code
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.setSendVerifyAction {
            // A manual resend uses the same email captured from the arguments.
            emailViewModel.sendVerifyCodeForBind(requireActivity(), emailInput)
        }

        // setup bind button
        requireView().findViewById<SendButton>(R.id.btnBind)?.isEnabled = false
        // The code field is linked to the Bind button only when verification is needed, while the
        // password field is always linked.
        if (needVerify) {
            // add verify code edit text listener
            requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(
                requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getEditText()
            )
        }
        requireView().findViewById<SendButton>(R.id.btnBind)?.addRelatedEditText(
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText()
        )
        requireView().findViewById<SendButton>(R.id.btnBind)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val pwd = requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword() ?: ""

                // A null from either view becomes an empty string, so bindWithEmail always
                // receives non-null values, including an empty code when verification is off.
                val verifyCode = requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.getVerifyCode() ?: ""
                emailViewModel.bindWithEmail(requireActivity(), emailInput, pwd, verifyCode)
            }
        })

        // send verify code automatically
        if (needVerify) {
            // The automatic send comes last in setup, after the verify view and its send action
            // are wired.
            emailViewModel.sendVerifyCodeForBind(requireActivity(), emailInput)
        }
    }

    override fun onVerifyCodeSent() {
        // verify code sent
        ToastUtil.showToastShort(context, R.string.sdk_verification_code_has_been_sent_message)
        requireView().findViewById<EmailVerifyCodeView>(R.id.llEmailVerifyCode)?.start()

    }

    override fun onEmailOperationResult(result: Int) {
        // As in step one, result 1 calls start on btnBind and any other value calls stop.
        if (result != 1) {
            requireView().findViewById<SendButton>(R.id.btnBind)?.stop()
        } else {
            requireView().findViewById<SendButton>(R.id.btnBind)?.start()
        }
    }

}
