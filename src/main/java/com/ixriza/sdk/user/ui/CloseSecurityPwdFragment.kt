/*
 * Turns off the security password by entering the current one, and offers a route to the
 * email-code screen when the account has an email. setup configures the header with back and
 * customer-service actions, and links the confirm button to the password input. Submitting reads
 * the password and calls securityViewModel.closeSecurityPwd. The request's start and completed
 * events toggle the button's busy state, and a successful switch change finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.showPreviousFromBackStack
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

internal class CloseSecurityPwdFragment : BaseUCFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_close_security_pwd_fragment
    }

    override fun setup() {
        setTitle(getStringById(R.string.sdk_close_security_pwd_title))
        showRightButton()
        requireView().findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            showPreviousFromBackStack()
            finish()
        }
        // The right header button opens the user's issues with the "securityCode" topic.
        requireView().findViewById<ImageView>(R.id.ivRight)?.setImageResource(R.drawable.uc_header_service)
        requireView().findViewById<ImageView>(R.id.ivRight)?.setOnClickListener {
            SocialProvider.openMyIssues(requireActivity(), "securityCode")
        }
        requireView().findViewById<SendButton>(R.id.btnConfirmBtn)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnConfirmBtn)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnConfirmBtn)?.setOnClickListener {
            closeSecurityPwd()
        }
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.setTextHint(getStringById(R.string.sdk_set_new_security_pwd_inputbox))
        val account = AccountManager.getInstance().loginedAccount
        // The email option is hidden when there is no logged-in account or its email is null or
        // empty.
        requireView().findViewById<RelativeLayout>(R.id.rlOperation)?.visibility = if (account?.email.isNullOrEmpty()) View.GONE else View.VISIBLE

        requireView().findViewById<TextView>(R.id.tvCloseSecurityPwdByEmail)?.setOnClickListener {
            // In landscape this fragment is hidden before routing to the email screen; in portrait
            // it is left in place.
            if (isLandscape()) hide()
            RouteUtil.open(requireActivity(), "close_security_pwd_by_email")
        }
        securityViewModel.getSecurityClosePwdLiveData().observe(this, { onCloseSecurityPwdResult(it) })
        // Any successful switch change emitted here finishes this screen, whichever request
        // produced it.
        securityViewModel.getSecurityPwdSwitchChangeLiveData().observe(this, {
            if (it.isSuccess) {
                finish()
            }
        })
    }

    private fun closeSecurityPwd() {
        closeInput()
        // The password may be null if the view is missing; it is passed to the view model as is.
        val password = requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getPassword()
        securityViewModel.closeSecurityPwd(requireActivity(), password)
    }

    /**
     * Only isStart and isCompleted are acted on; other states leave the confirm button unchanged.
     */
    fun onCloseSecurityPwdResult(result: SecurityClosePasswordResult) {
        if (result.isStart) {
            requireView().findViewById<SendButton>(R.id.btnConfirmBtn)?.start()
        } else if (result.isCompleted) {
            requireView().findViewById<SendButton>(R.id.btnConfirmBtn)?.stop()
        }
    }
}
