/*
 * Lets the signed-in email account change its password. setup labels the fields, links the done
 * button to the old, new and repeated password fields, and on click sends all three to
 * emailViewModel.modifyEmailPassword. The outcome comes back through emailModifyPasswordLiveData
 * into onEmailModifyPasswordResult. A forgotten-password link opens the reset route with the email
 * locked, and a successful reset result also closes this screen. Every view lookup uses view!!, so
 * setup must run while the view exists.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class ModifyEmailPwdFragment : BaseEmailFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_email_change_password_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_change_password_title))

        // INVISIBLE keeps the title's space in the layout, unlike GONE.
        if (isLandscape()) {
            view!!.findViewById<TextView>(R.id.tvTitle).visibility = View.INVISIBLE
        }

        // With no accountInfo, the email line gets null text and the reset bundle carries a null
        // email.
        val email = accountInfo?.name
        view!!.findViewById<TextView>(R.id.tvEmail)?.text = email
        view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.setTextHint(getStringById(R.string.sdk_current_password_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(getStringById(R.string.sdk_new_password_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setTextHint(getStringById(R.string.sdk_reenter_password_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.setDefaultVisible(false)
        view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(false)
        view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setDefaultVisible(false)
        // The done button starts disabled and is linked to all three password edit texts.
        view!!.findViewById<SendButton>(R.id.btnDone)?.addRelatedEditText(view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.getEditText())
        view!!.findViewById<SendButton>(R.id.btnDone)?.isEnabled = false
        view!!.findViewById<SendButton>(R.id.btnDone)?.addRelatedEditText(view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.getEditText())
        view!!.findViewById<SendButton>(R.id.btnDone)?.addRelatedEditText(view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText())

        // In landscape this screen is hidden before the reset route opens, and the email is passed
        // with editing turned off.
        view!!.findViewById<TextView>(R.id.tvForgetPassword)?.setOnClickListener {
            if (isLandscape()) {
                hide()
            }
            val bundle = Bundle()
            bundle.putString(KEY_EMAIL, accountInfo?.name)
            bundle.putBoolean(KEY_EMAIL_CAN_EDITABLE, false)
            RouteUtil.open(requireActivity(), "email_reset_pwd_step_one", bundle)
        }
        view!!.findViewById<SendButton>(R.id.btnDone)?.setOnClickListener {
            modify()
        }

        emailViewModel.emailModifyPasswordLiveData.observe(this, Observer {
            onEmailModifyPasswordResult(it)
        })

        // Only a successful reset result closes this screen; other reset results are ignored.
        emailViewModel.emailResetPasswordLiveData.observe(this, Observer {
            if (it.isSuccess) {
                finish()
            }
        })
    }

    /**
     * Flags are checked in the order isStart, isCompleted, isSuccess. A result that is both
     * completed and successful therefore only stops the button, and finishing needs isSuccess with
     * the other two false.
     */
    fun onEmailModifyPasswordResult(emailModifyPasswordResult: EmailModifyPasswordResult) {
        if (emailModifyPasswordResult.isStart) {
            view!!.findViewById<SendButton>(R.id.btnDone)?.start()
        } else if (emailModifyPasswordResult.isCompleted) {
            view!!.findViewById<SendButton>(R.id.btnDone)?.stop()
        } else if (emailModifyPasswordResult.isSuccess) {
            finish()
        }
    }

    private fun modify() {
        closeInput()
        // Passwords are read as they are, null if a field view is missing, and no match or
        // emptiness check happens here.
        val oldPwd = view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.getPassword()
        val newPwd = view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val reNewPwd = view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.getPassword()
        emailViewModel.modifyEmailPassword(requireActivity(), oldPwd, newPwd, reNewPwd)
    }
}
