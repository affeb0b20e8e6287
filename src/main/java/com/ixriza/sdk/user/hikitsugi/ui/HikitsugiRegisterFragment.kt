/*
 * Lets the user type a password twice and register it through the view model's manuallyRegister,
 * or skip. Both paths go through one confirmation dialog. manuallyRegisterLiveData then drives the
 * confirm button, the skip link, toasts, and, on success, finishing the screen and reloading the
 * game.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import com.ixriza.sdk.user.hikitsugi.R
import com.ixriza.sdk.user.hikitsugi.util.HikitsugiUtil
import com.ixriza.sdk.user.ui.UCCommonTipDialog

class HikitsugiRegisterFragment : BaseHikitsugiFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_hikitsugi_register_fragment
    }

    override fun setup() {
        super.setup()
        hideTitle()

        // While a request runs, skip is disabled. Both Success and Error re-enable it and stop the
        // confirm button.
        hikitsugiViewModel.manuallyRegisterLiveData.observe(this ,Observer { result ->
            when(result) {
                is ViewResult.Begin -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).start()
                    requireView().findViewById<TextView>(R.id.tvSkip).isEnabled = false
                }
                is ViewResult.Success -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).stop()
                    requireView().findViewById<TextView>(R.id.tvSkip).isEnabled = true
                    ToastUtil.showToastShort(activity ,getStringById(R.string.sdk_uc_hikitsugi_reg_success_hint))
                    // One second after success, posted on the main looper, the screen finishes,
                    // then HikitsugiManager.handleReloadGame runs, in that order.
                    Handler(Looper.getMainLooper()).postDelayed({
                        finish()
                        HikitsugiManager.handleReloadGame()
                    } ,1000)

                }
                is ViewResult.Error -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).stop()
                    requireView().findViewById<TextView>(R.id.tvSkip).isEnabled = true
                    // An empty error message gives no toast.
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        ToastUtil.showToastShort(activity ,result.errorMsg)
                    }
                }
            }
        })

        requireView().findViewById<EmailPasswordView>(R.id.llPwd).setDefaultVisible(false)
        requireView().findViewById<EmailPasswordView>(R.id.llRePwd).setDefaultVisible(false)
        // Confirm starts disabled and is tied to both password fields' edit texts through
        // addRelatedEditText.
        requireView().findViewById<SendButton>(R.id.btnConfirm).isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnConfirm).addRelatedEditText(
            requireView().findViewById<EmailPasswordView>(
                R.id.llPwd
            ).getEditText()
        )
        requireView().findViewById<SendButton>(R.id.btnConfirm).addRelatedEditText(
            requireView().findViewById<EmailPasswordView>(
                R.id.llRePwd
            ).getEditText()
        )

        requireView().findViewById<SendButton>(R.id.btnConfirm).setOnClickListener {
            // The checks run left to right and stop at the first failure: the first password's
            // format, the second's, then whether the two are equal. The dialog opens only when all
            // three pass.
            if (HikitsugiUtil.checkHikitsugiPassword(requireContext() ,requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword()) &&
                HikitsugiUtil.checkHikitsugiPassword(requireContext() ,requireView().findViewById<EmailPasswordView>(R.id.llRePwd).getPassword()) &&
                CheckUtil.isPasswordEquals(context ,requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword() ,
                    requireView().findViewById<EmailPasswordView>(R.id.llRePwd).getPassword())) {
                showDialog()
            }
        }

        // Skip opens the same dialog without any checks, so confirming there submits whatever the
        // first field holds at that moment.
        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            showDialog()
        }
    }

    /**
     * A new dialog is built on each call. Cancel has no listener. The password is read from the
     * first field when the positive button is clicked, not when the dialog opens.
     */
    private fun showDialog() {
        val dialog = UCCommonTipDialog()
        dialog.setMessage(getStringById(R.string.sdk_uc_hikitsugi_reg_warn_hint))
        dialog.setNegativeBtnText(getStringById(R.string.sdk_cancel_button) ,null)
        dialog.setPositiveBtnText(getStringById(R.string.sdk_confirm_button) ,UCCommonTipDialog.OnPositiveButtonClickListener {

            hikitsugiViewModel.manuallyRegister(requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword())
        })

        // When the fragment has no activity, the dialog is not shown.
        activity?.let {
            dialog.show(it)
        }
    }
}
