/*
 * Shows a fetched code and lets the user set a password for it, with progress, results and
 * messages driven by two view-model LiveData streams. setup registers both observers, starts the
 * code fetch, wires the two password fields to the confirm button and hooks up copy-on-tap and the
 * help button. A confirm tap validates the code and both passwords, then opens a confirmation
 * dialog, and only its positive button sends the request. The outcome returns through
 * setPasswordLiveData.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.findView
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.hikitsugi.R
import com.ixriza.sdk.user.hikitsugi.util.HikitsugiUtil
import com.ixriza.sdk.user.ui.UCCommonTipDialog
import kotlinx.android.synthetic.main.uc_hikitsugi_set_pwd_fragment.*

class HikitsugiSetPasswordFragment : BaseHikitsugiFragment() {

    override fun layoutId(): Int {
        return R.layout.uc_hikitsugi_set_pwd_fragment
    }

    override fun setup() {
        super.setup()
        hideTitle()
        setRightButtonBackground(R.drawable.uc_hikitsugi_faq)
        showRightButton()
        // Any result other than Success blanks the code, and an empty code later makes the confirm
        // tap do nothing.
        hikitsugiViewModel.fetchCodeLiveData.observe(this, Observer {
            if (it is ViewResult.Success) {
                tvCode.text = it.data
            } else {
                tvCode.text = ""
            }
        })
        hikitsugiViewModel.setPasswordLiveData.observe(this, Observer {
            if (it is ViewResult.Begin) {
                btnConfirm.start()
            } else if (it is ViewResult.Success) {
                // Success clears both inputs and stops the button's progress state, while any
                // other non-Begin result only stops it and leaves the inputs.
                llPwd.setPassword("")
                llRePwd.setPassword("")
                btnConfirm.stop()
                ToastUtil.showToastShort(
                    context,
                    getStringById(R.string.sdk_uc_hint_hikitsugi_password_success)
                )
            } else {
                btnConfirm.stop()
            }
        })
        // Starts the request whose result reaches tvCode through the observer registered above.
        hikitsugiViewModel.fetchCode()
        llPwd.setDefaultVisible(false)
        llRePwd.setDefaultVisible(false)
        btnConfirm.isEnabled = false
        btnConfirm.addRelatedEditText(llPwd.getEditText())
        btnConfirm.addRelatedEditText(llRePwd.getEditText())
        btnConfirm.setOnClickListener {
            // The && chain short-circuits, so the first failing HikitsugiUtil check ends it and at
            // most one of its toasts appears. An empty code fails without any message.
            if (!TextUtils.isEmpty(tvCode.text.toString())
                && HikitsugiUtil.checkHikitsugiPassword(requireContext(), llPwd.getPassword())
                && HikitsugiUtil.checkHikitsugiPassword(requireContext(), llRePwd.getPassword())
                && CheckUtil.isPasswordEquals(context, llPwd.getPassword(), llRePwd.getPassword())
            ) {
                showDialog()
            }
        }
        tvCode.setOnClickListener {
            HikitsugiUtil.copyToClipboard(tvCode.text.toString(), requireContext())
            ToastUtil.showToastShort(
                context,
                getStringById(R.string.sdk_uc_hikisugi_copied)
            )
        }

        findView<View>(R.id.ivRight)?.setOnClickListener {
            SocialProvider.openMyIssues(requireActivity(), "securityCode")
        }
    }

    private fun showDialog() {
        val dialog = UCCommonTipDialog()
        dialog.setMessage(getStringById(R.string.sdk_uc_hikitsugi_reg_warn_hint))
        dialog.setNegativeBtnText(getStringById(R.string.sdk_cancel_button), null)
        dialog.setPositiveBtnText(
            getStringById(R.string.sdk_confirm_button),
            UCCommonTipDialog.OnPositiveButtonClickListener {
                // Only the first field is sent, since the click handler already required both
                // fields to be equal. A null password is sent as an empty string.
                hikitsugiViewModel.setPassword(tvCode.text.toString(), llPwd.getPassword() ?: "")
            }
        )
        // With no attached activity the dialog is silently not shown.
        activity?.let {
            dialog.show(it)
        }
    }

}
