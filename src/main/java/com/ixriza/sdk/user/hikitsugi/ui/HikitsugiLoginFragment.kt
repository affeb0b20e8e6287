/*
 * Screen where the user enters an inherit code and a password to take over an account. The confirm
 * button starts disabled and is linked to both fields. A click checks the input, a confirmation
 * dialog sends manuallyLogin to the view model, and manuallyLoginLiveData reports the result back.
 * That result starts or stops the button, shows error toasts, or shows a success hint that closes
 * the screen and reloads the game.
 */
package com.ixriza.sdk.user.hikitsugi.ui

import android.text.TextUtils
import android.view.View
import android.widget.EditText

import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.provider.SocialProvider
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.findView
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import com.ixriza.sdk.user.hikitsugi.R
import com.ixriza.sdk.user.hikitsugi.util.HikitsugiUtil
import com.ixriza.sdk.user.ui.UCCommonHintDialog
import com.ixriza.sdk.user.ui.UCCommonTipDialog

class HikitsugiLoginFragment : BaseHikitsugiFragment() {
    override fun layoutId(): Int {
        return R.layout.uc_hikitsugi_inherit_fragment
    }

    override fun setup() {
        hideTitle()
        setRightButtonBackground(R.drawable.uc_hikitsugi_faq)
        showRightButton()
        // The fragment is the lifecycle owner, so updates stop once it is destroyed; Begin starts
        // the button, while Success and Error both stop it.
        hikitsugiViewModel.manuallyLoginLiveData.observe(this, { result ->
            when (result) {
                is ViewResult.Begin -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).start()
                }
                is ViewResult.Success -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).stop()
                    showSuccessHintDialog()
                }
                is ViewResult.Error -> {
                    requireView().findViewById<SendButton>(R.id.btnConfirm).stop()
                    // An empty error message stops the button without showing any toast.
                    if (!TextUtils.isEmpty(result.errorMsg)) {
                        ToastUtil.showToastShort(activity, result.errorMsg)
                    }
                }
            }

        }
        )


        // Disabled before the related fields are attached, so the form cannot be confirmed as soon
        // as it opens.
        requireView().findViewById<SendButton>(R.id.btnConfirm).isEnabled = false


        requireView().findViewById<SendButton>(R.id.btnConfirm)
            .addRelatedEditText(requireView().findViewById<EditText>(R.id.etCode))



        requireView().findViewById<SendButton>(R.id.btnConfirm)
            .addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llPwd).getEditText())

        requireView().findViewById<SendButton>(R.id.btnConfirm).setOnClickListener {

            // The code check runs first and short-circuits, so the password is checked only when a
            // code was entered; if either check fails, no dialog opens.
            if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.etCode).text.toString())
                && HikitsugiUtil.checkHikitsugiPassword(
                    requireContext(),
                    requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword()
                )
            ) {
                showDialog()
            }
        }

        findView<View>(R.id.ivRight)?.setOnClickListener {
            SocialProvider.openMyIssues(requireActivity(), "securityCode")
        }

    }


    /**
     * Cancel has no listener; only the positive button sends the request, and it reads both fields
     * at click time, so any edits made while the dialog is open are used.
     */
    private fun showDialog() {
        val dialog = UCCommonTipDialog()
        dialog.setMessage(getStringById(R.string.sdk_uc_hikitsugi_inherit_confirm_message))
        dialog.setNegativeBtnText(getStringById(R.string.sdk_cancel_button), null)
        dialog.setPositiveBtnText(
            getStringById(R.string.sdk_confirm_button),
            object : UCCommonTipDialog.OnPositiveButtonClickListener {
                override fun onClick(view: View) {

                    hikitsugiViewModel.manuallyLogin(
                        requireView().findViewById<EditText>(R.id.etCode).text.toString(),
                        requireView().findViewById<EmailPasswordView>(R.id.llPwd).getPassword()!!
                    )

                }
            }
        )

        // With no attached activity, no dialog is shown and no login is sent.
        if (activity != null) {
            dialog.show(activity!!)
        }

    }

    /**
     * Both paths close the screen and then call handleReloadGame; the hint is skipped when
     * detached because requireActivity would throw.
     */
    private fun showSuccessHintDialog() {
        if (activity == null) {
            finish()
            HikitsugiManager.handleReloadGame()
            return
        }
        UCCommonHintDialog.show(
            getStringById(R.string.sdk_uc_hikitsugi_login_success_hint),
            false,
            requireActivity()
        ) {
            // Runs as the hint dialog's callback, so the screen closes and the game reloads only
            // after the dialog calls it.
            finish()
            HikitsugiManager.handleReloadGame()
        }
    }

}
