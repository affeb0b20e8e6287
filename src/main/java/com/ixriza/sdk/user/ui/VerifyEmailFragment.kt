/*
 * Shows the email from the arguments or the account name and asks the view model to verify it when
 * the button is tapped. The view model then reports an integer result back to
 * onEmailOperationResult, which starts or stops the button or shows a hint dialog. The fragment
 * closes only after that dialog runs its callback.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.widget.TextView

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * Asks the user to verify the account email address.
 * */
internal class VerifyEmailFragment : BaseEmailFragment() {

    override fun layoutId() = R.layout.uc_verify_email_fragment

    override fun setup() {
        super.setup()
        setTitle(getStringById(R.string.sdk_email_verification_title))
        // The KEY_EMAIL argument takes priority; without it the account name is used, and an empty
        // string if both are null.
        val email = arguments?.getString(KEY_EMAIL) ?: accountInfo?.name.orEmpty()
        requireView().findViewById<TextView>(R.id.tvEmail)?.text = email
        requireView().findViewById<SendButton>(R.id.btnNext)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                emailViewModel.verifyEmail(requireActivity(), email)
            }
        })
    }

    /**
     * Result 1 calls start on the button, 2 shows the hint dialog, and any other value calls stop.
     */
    override fun onEmailOperationResult(result: Int) {
        when (result) {
            1 -> {
                requireView().findViewById<SendButton>(R.id.btnNext)?.start()
            }

            2 -> {
                val content = getStringById(R.string.sdk_email_confirmation_link_sent_tooltip)
                UCCommonHintDialog.show(
                    content,
                    true,
                    requireActivity()
                ) {
                    // Runs inside the dialog's callback lambda, so the screen closes only when the
                    // dialog invokes it.
                    finish()
                }
            }

            else -> {
                requireView().findViewById<SendButton>(R.id.btnNext)?.stop()
            }
        }

    }
}
