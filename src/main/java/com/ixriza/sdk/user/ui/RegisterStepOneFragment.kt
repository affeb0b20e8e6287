/*
 * First step of email registration. Once the step-one stub is inflated, the next button is tied to
 * the email field and sends the entered email to emailViewModel.checkEmail. onEmailCheckResult
 * either warns that the email is already registered or opens step two with the email and its
 * verify flag. onEmailOperationResult drives the button's progress state.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.EmailCheckResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

class RegisterStepOneFragment : BaseRegisterFragment() {
    /**
     * The stub is inflated before the email field and buttons are looked up.
     */
    override fun inflateStub() {
        vsStepOne?.inflate()
        view!!.findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        view!!.findViewById<EmailInputView>(R.id.llEmail)?.getEditText()?.hint = getStringById(R.string.sdk_uc_email_inputbox)
        view!!.findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        view!!.findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(view!!.findViewById<EmailInputView>(R.id.llEmail)?.getEditText())
        view!!.findViewById<SendButton>(R.id.btnNext)?.setOnClickListener {
            closeInput()
            emailViewModel.checkEmail(requireActivity(), view!!.findViewById<EmailInputView>(R.id.llEmail)?.getEmail())
        }
        // Back shows the previous back-stack entry and then finishes this screen.
        view!!.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
    }

    override fun onEmailCheckResult(emailCheckResult: EmailCheckResult) {
        // If a passport already exists for the email, the user only gets a long toast and stays
        // here. Otherwise validflag is forwarded to step two as KEY_NEED_VERIFY.
        if (emailCheckResult.passportcreated) {
            ToastUtil.showToast(activity, getString(R.string.sdk_hint_reg_email_registered), Toast.LENGTH_LONG)
        } else {
            if (isLandscape()) {
                hide()
            }
            val bundle = Bundle()
            bundle.putString(KEY_EMAIL, view!!.findViewById<EmailInputView>(R.id.llEmail)?.getEmail())
            bundle.putBoolean(KEY_NEED_VERIFY, emailCheckResult.validflag)
            RouteUtil.open(requireActivity(), "register_step_two", bundle)
        }
    }

    override fun onEmailOperationResult(result: Int) {
        // A result of 1 starts the button's progress; any other value, such as 0, stops it.
        when(result) {
            1 -> {
                view!!.findViewById<SendButton>(R.id.btnNext)?.start()
            } else -> {
                view!!.findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }
    }
}
