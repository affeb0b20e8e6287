/*
 * Shows the account settings screen: the bound email row with its reset-password entry, and the
 * security password switch with its reset row and hint. setup wires the header and stores the
 * email binding state as a tag on rlEmail. refreshEmailStatus then turns that tag into row
 * visibility, so the tag must be set first. A reset-password tap either opens the email password
 * route directly or first goes through security password verification; the tapped row is kept in
 * mCurrentNeedSecurityPwdViewId until onVerifySecurityPwdSuccess resumes it. Switch taps open the
 * close or set flow, and the switch is redrawn from SecurityPwdManager whenever securityViewModel
 * posts a change result.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.service.provider.ARouterUtil
import com.ixriza.sdk.service.provider.SocialActionProviderService
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape

class AccountSettingFragment : BaseUCFragment(), View.OnClickListener {
    /**
     * Values stored as the email row's tag in setup and read back by refreshEmailStatus; BOUND
     * shows both the email and reset-password rows, and the other two values hide both.
     */
    private val NOT_BOUND = 1
    private val NOT_SUPPORT = 2
    private val BOUND = 3

    override fun layoutId(): Int = R.layout.uc_account_setting_fragment

    override fun setup() {
        if (isLandscape()) {
            hideHeader()
            setRootBackground(null)
        } else {
            showRightButton()
        }
        setTitle(getStringById(R.string.sdk_uc_bound_tab_title))
        requireView().findViewById<ImageView>(R.id.ivRight)
            .setImageResource(R.drawable.uc_header_help_faq)
        requireView().findViewById<ImageView>(R.id.ivRight).setOnClickListener {
            // When navigation returns no provider, the safe call skips the FAQ request and the tap
            // does nothing.
            ARouterUtil.navigation(SocialActionProviderService::class.java)
                ?.openFaqQuestion("101011")
        }
        val name = accountInfo?.name
        // A missing or empty name counts as not bound. A present name is written to tvEmail even
        // when email is unsupported, but refreshEmailStatus then hides the row.
        if (name.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.tag = NOT_BOUND
        } else {
            requireView().findViewById<TextView>(R.id.tvEmail)?.text = name
            requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.tag =
                if (SDKConfigManager.isSupported("email")) BOUND else NOT_SUPPORT
        }
        requireView().findViewById<RelativeLayout>(R.id.rlResetPwd).setOnClickListener(this)
        // Must run after the tag is set above, because visibility is decided from that tag; if
        // rlEmail is absent, the tag read is null, no branch matches and visibility is left
        // unchanged.
        refreshEmailStatus(accountInfo?.email, name)
        //密保相关
        refreshSecurityPwdView()
        requireView().findViewById<Switch>(R.id.switchSecurityPwd).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd).setOnClickListener(this)
        // Each switch-change result re-reads the manager state, so the switch and reset row follow
        // the outcome of the close or set flow rather than the raw tap.
        securityViewModel.getSecurityPwdSwitchChangeLiveData().observe(
            this,
            Observer { onSecurityPwdSwitchStatusChanged(it) }
        )
    }

    fun onSecurityPwdSwitchStatusChanged(event: SecurityPwdSwitchChangedResult) {
        refreshSecurityPwdView()
    }

    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        // Verification results can come from other screens; only results tagged with this
        // fragment's source are handled.
        if (!TextUtils.equals(event.fragmentSource, "account_setting")) {
            return
        }
        // The pending id is cleared only on success, so a failed verification keeps it and a later
        // success still opens the password change.
        if (event.verifySuccess) {
            when (mCurrentNeedSecurityPwdViewId) {
                R.id.rlResetPwd -> RouteUtil.open(requireActivity(), "email_modify_pwd")
            }
            mCurrentNeedSecurityPwdViewId = -1
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlResetPwd -> {
                // Remembered so that the verification callback knows which action to resume once
                // the security password is confirmed.
                mCurrentNeedSecurityPwdViewId = R.id.rlResetPwd
                if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd()) {
                    RouteUtil.open(
                        requireActivity(),
                        "verify_security_pwd",
                        Bundle().apply {
                            putString(
                                KEY_FRAGMENT_SOURCE,
                                "account_setting"
                            )
                        })
                } else {
                    RouteUtil.open(requireActivity(), "email_modify_pwd")
                }
            }
            R.id.switchSecurityPwd -> {
                handleSecurityPwdSwitchBtn()
            }
            R.id.rlResetSecurityPwd -> {
                RouteUtil.open(requireActivity(), "modify_security_pwd")
            }
        }
    }

    private fun refreshEmailStatus(email: String?, name: String?) {
        when (requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.tag) {
            NOT_BOUND, NOT_SUPPORT -> {
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.isVisible = false
                requireView().findViewById<RelativeLayout>(R.id.rlResetPwd)?.isVisible = false
            }
            BOUND -> {
                requireView().findViewById<RelativeLayout>(R.id.rlEmail)?.isVisible = true
                requireView().findViewById<RelativeLayout>(R.id.rlResetPwd)?.isVisible = true
            }
        }
    }

    /**
     * Three outcomes: with the feature off, the row, reset row and hint are all hidden; with it on
     * and checked, the reset row shows without the hint; with it on and unchecked, the hint shows
     * without the reset row.
     */
    private fun refreshSecurityPwdView() {
        if (SecurityPwdManager.getInstance().isSecurityPwdEnable()) {
            requireView().findViewById<RelativeLayout>(R.id.rlSecurityPwd)?.isVisible = true

            val isChecked = SecurityPwdManager.getInstance().isSecurityPwdSwitchChecked()
            requireView().findViewById<Switch>(R.id.switchSecurityPwd)?.isChecked = isChecked
            if (isChecked) {
                requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd)?.isVisible = true
                requireView().findViewById<TextView>(R.id.tvSecurityPwdHint)?.isVisible = false
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd)?.isVisible =
                    false
                requireView().findViewById<TextView>(R.id.tvSecurityPwdHint)?.isVisible = true
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rlSecurityPwd)?.isVisible = false
            requireView().findViewById<RelativeLayout>(R.id.rlResetSecurityPwd)?.isVisible = false
            requireView().findViewById<TextView>(R.id.tvSecurityPwdHint)?.isVisible = false
        }
    }

    private fun handleSecurityPwdSwitchBtn() {
        // A Switch toggles itself before calling its click listener, so flipping isChecked back
        // restores the state from before the tap. The switch only changes for real when
        // refreshSecurityPwdView runs on the change result.
        requireView().findViewById<Switch>(R.id.switchSecurityPwd) ?: return
        requireView().findViewById<Switch>(R.id.switchSecurityPwd).isChecked =
            !requireView().findViewById<Switch>(R.id.switchSecurityPwd).isChecked
        // Example: the switch was on and a tap turns it off. The flip makes it on again, so
        // "close" is logged and the close flow opens.
        if (requireView().findViewById<Switch>(R.id.switchSecurityPwd).isChecked) {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "close")
            RouteUtil.open(requireActivity(), "close_security_pwd")
        } else {
            UserEventReportManager.getInstance().logSecurityCodeClick("account", "open")
            RouteUtil.open(requireActivity(), "set_security_pwd")
        }
    }

    override fun handleBackPressed() {
        // In landscape the back press is handed to the parent UserCenterFragment; if the parent is
        // some other type, nothing happens.
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    override fun isDialogStyle(): Boolean {
        return false
    }

    /**
     * Id of the row waiting for security password verification, or -1 when none is pending.
     */
    private var mCurrentNeedSecurityPwdViewId = -1
}
