/*
 * Lets the user set a security password by typing it twice, with both fields masked by default,
 * and submits the pair through securityViewModel.setSecurityPwd. The confirm button starts
 * disabled and is tied to both edit texts. The set-password result stream only toggles the
 * button's start/stop state. The fragment finishes only when the switch-change stream reports
 * success.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

class SetSecurityPwdFragment : BaseUCFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_set_security_pwd_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_uc_set_security_pwd_title))
        view?.findViewById<SendButton>(R.id.btnConfirm)?.setOnClickListener {
            setSecurityPwd()
        }
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setTextHint(
            getStringById(R.string.sdk_set_new_security_pwd_inputbox)
        )
        view?.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setTextHint(
            getStringById(R.string.sdk_set_reenter_security_pwd_inputbox)
        )
        // 设置默认是密文
        view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.setDefaultVisible(false)
        view?.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.setDefaultVisible(false)

        // Disabled at first; both password edit texts are registered with the button right after
        // this.
        view?.findViewById<SendButton>(R.id.btnConfirm)?.isEnabled = false
        view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
            view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getEditText()
        )
        view?.findViewById<SendButton>(R.id.btnConfirm)?.addRelatedEditText(
            view?.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.getEditText()
        )
        // Observed with the fragment as lifecycle owner, so updates arrive only while it is at
        // least started.
        securityViewModel.getSecuritySetPwdLiveData().observe(this, Observer {
            onSecurityPwdResult(it)
        })
        securityViewModel.getSecurityPwdSwitchChangeLiveData().observe(this, Observer<SecurityPwdSwitchChangedResult> {
            if (it.isSuccess) {
                finish()
            }
        })
    }

    /**
     * There is no success branch here; closing the screen is left to the switch-change observer
     * set up in setup.
     */
    fun onSecurityPwdResult(securitySetPasswordResult: SecuritySetPasswordResult) {
        if (securitySetPasswordResult.isStart) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.start()
        } else if (securitySetPasswordResult.isCompleted) {
            view?.findViewById<SendButton>(R.id.btnConfirm)?.stop()
        }
    }

    private fun setSecurityPwd() {
        closeInput()
        // Both entries go to setSecurityPwd as read; this fragment does not compare them.
        val password = view?.findViewById<EmailPasswordView>(R.id.llNewPwd)?.getPassword()
        val verifyPwd = view?.findViewById<EmailPasswordView>(R.id.llReNewPwd)?.getPassword()
        securityViewModel.setSecurityPwd(requireActivity(), password, verifyPwd)
    }
}
