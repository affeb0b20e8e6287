/*
 * Shows a password panel that checks the user's security password through securityViewModel. setup
 * styles the panel and wires the close icon, the Done button and the close-security-password link.
 * It also observes the switch-change LiveData. verify reads the typed password and sends it with
 * fragmentSource to the view model. The view model's progress comes back through
 * onVerifySecurityPwdSuccess, which drives the Done button and finishes on success. A successful
 * switch change also finishes the screen.
 */
package com.ixriza.sdk.user.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil.open
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton

/**
 * 	校验security password
 * */
internal class VerifySecurityPwdFragment : BaseUCFragment() {

    /**
     * Read once from the arguments in setup and passed unchanged to verifySecurityPwd; it is null
     * when the argument is absent.
     */
    private var fragmentSource: String? = null

    override fun layoutId(): Int {
        return R.layout.uc_verify_security_pwd_fragment
    }

    override fun setup() {
        fragmentSource = arguments?.getString(KEY_FRAGMENT_SOURCE)
        // The root gets the mask color while llContent gets the dialog background, so the content
        // sits as a panel over the mask.
        mRootView?.setBackgroundColor(
            resources.getColor(R.color.uc_login_dialog_mask_bg_color)
        )
        requireView().findViewById<LinearLayout>(R.id.llContent)
            ?.setBackgroundResource(R.drawable.uc_login_dialog_bg)
        // INVISIBLE rather than GONE, so the back icon and title still keep their layout space.
        requireView().findViewById<ImageView>(R.id.ivBack)?.visibility = View.INVISIBLE
        requireView().findViewById<TextView>(R.id.tvTitle)?.visibility = View.INVISIBLE
        showRightButton()
        requireView().findViewById<ImageView>(R.id.ivRight)
            ?.setImageResource(R.drawable.uc_header_close)

        requireView().findViewById<ImageView>(R.id.ivRight)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            }
            )
        // Done starts disabled, and the password field's edit text is registered with it through
        // addRelatedEditText.
        requireView().findViewById<SendButton>(R.id.btnDone)?.isEnabled = false
        requireView().findViewById<SendButton>(R.id.btnDone)
            ?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnDone)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    verify()
                }
            }
            )
        requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)
            ?.setTextHint(
                getStringById(R.string.sdk_close_security_pwd_inputbox)
            )
        requireView().findViewById<TextView>(R.id.tvCloseSecurityPwd)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The click event is logged before any hiding or navigation happens.
                    UserEventReportManager.getInstance().logSecurityCodeClick("securitycodeVerify", "close")
                    // Only in landscape is this fragment hidden before the close_security_pwd
                    // route opens.
                    if (isLandscape()) {
                        hide()
                    }
                    open(requireActivity(), "close_security_pwd")
                }
            }
            )
        // The observer is tied to this fragment's lifecycle. Only a successful result finishes the
        // screen, and other results are ignored.
        securityViewModel.getSecurityPwdSwitchChangeLiveData().observe(this, object : Observer<SecurityPwdSwitchChangedResult> {
            override fun onChanged(result: SecurityPwdSwitchChangedResult) {
                if (result.isSuccess()) {
                    finish()
                }
            }

        })
    }

    /**
     * Both orientations wrap height and set width to a share of the screen width. For example, a
     * landscape width of 2000 gives 1020, and a portrait width of 1080 gives 982.8, which toInt
     * truncates to 982.
     */
    override fun resetDimension() {
        if (isLandscape()) {
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.width =
                (requireActivity().getScreenWidth() * 0.51).toInt()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.height =
                ViewGroup.LayoutParams.WRAP_CONTENT
            requireView().findViewById<LinearLayout>(R.id.llContent)?.layoutParams?.width =
                (requireActivity().getScreenWidth() * 0.91).toInt()
        }
    }

    /**
     * The branches are tested in order and only the first true flag acts. When isStart is set,
     * isCompleted and isSuccess are ignored, and with no flag set nothing happens.
     */
    override fun onVerifySecurityPwdSuccess(securityVerifyPasswordResult: SecurityVerifyPasswordResult) {
        when {
            securityVerifyPasswordResult.isStart -> {
                requireView().findViewById<SendButton>(R.id.btnDone)?.start()
            }

            securityVerifyPasswordResult.isCompleted -> {
                requireView().findViewById<SendButton>(R.id.btnDone)?.stop()
            }

            securityVerifyPasswordResult.isSuccess -> {
                finish()
            }
        }
    }

    private fun verify() {
        // The keyboard is closed before the password is read. A missing password view yields null,
        // which is passed on as is.
        closeInput()
        val securityPwd = requireView().findViewById<EmailPasswordView>(R.id.llSecurityPwd)?.getPassword()
        securityViewModel.verifySecurityPwd(requireActivity(), securityPwd, fragmentSource)
    }
}
