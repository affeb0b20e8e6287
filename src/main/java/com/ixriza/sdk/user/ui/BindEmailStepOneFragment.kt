/*
 * Runs the first step of binding an email to the account. The Next button sends the entered email
 * to emailViewModel.checkEmail. onEmailCheckResult then either stops the flow with a toast or
 * routes to bind_email_2, passing the email and a need-verify flag in a Bundle.
 * onEmailOperationResult switches the Next button between start and stop.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.EmailCheckResult
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.SendButton

class BindEmailStepOneFragment: BaseEmailFragment() {
    override fun layoutId() = R.layout.uc_bind_step_one_view

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_bind_account_for_email_title))
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.toggleExpand(false)
        requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEditText()?.hint = getStringById(R.string.sdk_uc_email_inputbox)

        // setup next button
        requireView().findViewById<SendButton>(R.id.btnNext)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnNext)?.addRelatedEditText(requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnNext)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                emailViewModel.checkEmail(requireActivity(), requireView().findViewById<EmailInputView>(R.id.llEmail).getEmail())
            }
        })
    }

    override fun onEmailCheckResult(emailCheckResult: EmailCheckResult) {
        // Trace: passportcreated with projectExisted stops with a registered toast.
        // passportcreated with a logged-in non-guest account stops with an already-used toast.
        // passportcreated otherwise forces validflag to false. When passportcreated is false,
        // validflag is passed on unchanged.
        if (emailCheckResult.passportcreated) {
            if (emailCheckResult.projectExisted) {
                ToastUtil.showToast(activity, getString(R.string.sdk_hint_reg_email_registered), Toast.LENGTH_LONG)
                return
            }
            val loginedAccount = AccountManager.getInstance().getLoginedAccount()
            if (loginedAccount != null && !loginedAccount.isGuest()) {
                ToastUtil.showToast(activity, getString(R.string.sdk_email_has_been_used_message), Toast.LENGTH_LONG)
                return
            }
            emailCheckResult.validflag = false
        }

        // open bind step 2
        openBindStepTwo(emailCheckResult)
    }

    private fun openBindStepTwo(emailCheckResult: EmailCheckResult) {
        // The keyboard is closed first, and in landscape this fragment is hidden before the next
        // screen is opened.
        closeInput()
        if (isLandscape()) {
            hide()
        }
        val bundle = Bundle()
        bundle.putString(KEY_EMAIL, requireView().findViewById<EmailInputView>(R.id.llEmail)?.getEmail())
        // The step-two screen reads this flag to decide whether to show the verify-code field and
        // send a code automatically.
        bundle.putBoolean(KEY_NEED_VERIFY, emailCheckResult.validflag)
        RouteUtil.open(requireActivity(), "bind_email_2", bundle)
    }

    override fun onEmailOperationResult(result: Int) {
        // Only result 1 calls start on the button, and every other value calls stop.
        if (result != 1) {
            requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
        } else {
            requireView().findViewById<SendButton>(R.id.btnNext)?.start()
        }
    }

}
