/*
 * Changes the security password. setup labels three password fields, disables the confirm button
 * and links it to those fields, and on click sends the old, new and repeated values to
 * securityViewModel.modifySecurityPwd. Progress and outcome arrive on
 * getSecurityModifyPwdLiveData, which starts or stops the button and closes the screen on success.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class ModifySecurityPwdFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_modify_security_pwd_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_modify_security_pwd_title))

        view!!.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            modifySecurityPwd()
        }
        view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.setTextHint(
                getStringById(R.string.sdk_modify_security_pwd_old_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(
                getStringById(R.string.sdk_modify_security_pwd_new_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setTextHint(
                getStringById(R.string.sdk_modify_security_pwd_reenter_new_inputbox))
        view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.setDefaultVisible(false)
        view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(false)
        view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setDefaultVisible(false)

        // The confirm button begins disabled and is tied to the old, new and repeat password edit
        // texts.
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
                view!!.findViewById<EmailPasswordView>(R.id.llOldPwd).getEditText())
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
                view!!.findViewById<EmailPasswordView>(R.id.llNewPwd).getEditText())
        view!!.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
                view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd).getEditText())

        // Checked in order start, completed, success, so only a result that is neither starting
        // nor completed but marked successful closes the screen. A completed result just stops the
        // button.
        securityViewModel.getSecurityModifyPwdLiveData().observe(this, Observer {
            if (it.isStart) {
                view!!.findViewById<SendButton>(R.id.btnConfirm)?.start()
            } else if (it.isCompleted) {
                view!!.findViewById<SendButton>(R.id.btnConfirm)?.stop()
            } else if (it.isSuccess) {
                finish()
            }
        })
    }

    private fun modifySecurityPwd() {
        // The keyboard is closed first. The three raw values, possibly null, go straight to the
        // view model without any local checks.
        closeInput()
        val oldPwd = view!!.findViewById<EmailPasswordView>(R.id.llOldPwd)?.getPassword()
        val newPwd = view!!.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val reNewPwd = view!!.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.getPassword()
        securityViewModel.modifySecurityPwd(requireActivity(), oldPwd, newPwd, reNewPwd)
    }
}
