/*
 * Shows the account binding screen: an email row plus a grid of integrated third-party platforms,
 * both refreshed from the current account info. Tapping a platform, or a bound but unverified
 * email, either opens security-password verification first or acts directly. The password result
 * returns through onVerifySecurityPwdSuccess, and currentBindPlatform decides the follow-up: a
 * platform name means bind that platform, while null or empty means verify the email. setup builds
 * the views once, and onAccountInfoChanged only refreshes visibility and adapter data.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapterForBind

class BindFragment : BaseUCFragment() {

    /**
     * Both values are read once, when the fragment is constructed. The list size feeds both grid
     * decorations.
     */
    private val thirdParties = LoginTypeMananger.getIntegratedThirdParties()
    private val hasEmailIntegrated = LoginTypeMananger.hasEmailIntegrated()

    /**
     * Used only after the first layout pass finds the content scrollable.
     */
    private val twoSpanDecoration by lazy {
        UCGridItemDecoration(
            resources.getDimension(R.dimen.uc_bind_third_party_item_horizontal_space).toInt(),
            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            2,
            thirdParties.size
        )
    }
    /**
     * One column with no horizontal spacing, applied first.
     */
    private val oneSpanDecoration by lazy {
        UCGridItemDecoration(
            0,
            resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt(),
            1,
            thirdParties.size
        )
    }
    /**
     * Lazy, so requireActivity() and accountInfo are read on first use during setup, not at
     * construction.
     */
    private val adapter by lazy {
        ThirdPartyAdapterForBind(requireActivity(), accountInfo, thirdParties, false, 2, object :
            ItemClickListener<LoginTypeInfo> {
            override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                if (!isNetworkConnected()) return

                // Stored before branching so that onVerifySecurityPwdSuccess can still bind this
                // platform after the password check.
                currentBindPlatform = item.platform
                val securityPwdManager = SecurityPwdManager.getInstance()
                if (securityPwdManager.isUserEnableSecurityPwd()) {
                    // 需要先验证安全密码
                    verifySecurityPassword()
                } else {
                    // 直接绑定第三方
                    bindWithThird()
                }
            }
        })
    }

    /**
     * Pending action: a platform name means bind it, and null or empty means email verification.
     */
    private var currentBindPlatform: String? = null

    override fun layoutId(): Int = R.layout.uc_bind_fragment

    override fun isDialogStyle(): Boolean = false

    override fun setup() {
        if (isLandscape()) {
            hideHeader()
            setRootBackground(null)
        }
        setupWithAccountInfo()
        initEmailEvent()

        initThirdPartiesUI()

        showGap()
    }

    private fun initThirdPartiesUI() {
        // Returns silently if the layout has no such list.
        val rvThirdLand = requireView().findViewById<RecyclerView>(R.id.rvThirdLand) ?: return
        rvThirdLand.run {
            layoutManager = GridLayoutManager(requireActivity(), 1)
            // Removing first keeps the decoration from being added twice if this runs again, which
            // would double the spacing.
            removeItemDecoration(oneSpanDecoration)
            addItemDecoration(oneSpanDecoration)
            adapter = this@BindFragment.adapter

            val nvBind = requireView().findViewById<NestedScrollView>(R.id.nvBind) ?: return
            // Column count can only be judged once the scroll view has been measured.
            nvBind.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

                override fun onGlobalLayout() {
                    // 内容可滚动时改为两列显示
                    val nvBind = requireView().findViewById<NestedScrollView>(R.id.nvBind)
                    // Either direction being scrollable means the items overflow the screen. A
                    // list that fits keeps one column.
                    if (nvBind?.canScrollVertically(-1) == true || nvBind?.canScrollVertically(1) == true) {
                        layoutManager = GridLayoutManager(requireActivity(), 2)
                        removeItemDecoration(oneSpanDecoration)
                        addItemDecoration(twoSpanDecoration)
                    }
                    // Removed unconditionally, so the check happens only once. Later account
                    // changes never re-evaluate the column count.
                    requireView().findViewById<NestedScrollView>(R.id.nvBind)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    private fun initEmailEvent() {
        requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Marks the pending action as email, so a password result routes to verifyEmail
                // rather than to a stale platform.
                currentBindPlatform = null

                if (accountInfo?.hasBoundEmail() == true) {
                    // An email that is bound and already verified makes the click do nothing.
                    if (accountInfo?.hasEmailVerified() != true) {
                        // 同步一下账号信息，看看邮箱是否已验证
                        thirdPartyViewModel.sync(accountInfo?.userId, object : UserApiActionCallback() {
                            override fun onSuccess() {
                                // Reads the account from the view model after the sync, not the
                                // account captured before it.
                                val account = accountViewModel.accountInfo
                                if (account?.hasEmailVerified() == true) {
                                    ToastUtil.showToastShort(requireContext(), getStringById(R.string.sdk_uc_verification_verified))
                                } else {
                                    // 之前未进行邮箱验证
                                    val securityPwdManager = SecurityPwdManager.getInstance()
                                    if (securityPwdManager.isUserEnableSecurityPwd()) {
                                        // 需要先验证安全密码
                                        verifySecurityPassword()
                                    } else {
                                        // 直接进行邮箱验证
                                        verifyEmail()
                                    }
                                }
                            }
                        })
                    }
                } else {
                    // The network check guards only the path that opens the email binding page.
                    if (!isNetworkConnected()) return
                    // 邮箱绑定页面
                    RouteUtil.open(requireActivity(), "bind_email_1", isAdd = isLandscape())
                }
            }
        })
    }

    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        // 由于onVerifySecurityPwdSuccess事件，所有接受所有fragment的回调，这里需要过滤
        if (!TextUtils.equals(event.fragmentSource, "bind")) {
            return
        }
        if (event.verifySuccess) {
            if (currentBindPlatform.isNullOrEmpty()) {
                // Email state is checked again, because it may have changed while the password
                // screen was open.
                if (accountInfo?.hasBoundEmail() == true && accountInfo?.hasEmailVerified() != true) {
                    verifyEmail()
                }
            } else {
                bindWithThird()
            }
        }
    }

    private fun showGap() {
        // The gap appears only when both the guest hint and the email row are visible. For a
        // non-guest the hint is GONE, so the gap is GONE.
        if (requireView().findViewById<TextView>(R.id.tvBindHint)?.visibility == View.VISIBLE && requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.gap)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.gap)?.visibility = View.GONE
        }
    }

    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        // Refreshes visibility and adapter data but leaves the grid's column count unchanged.
        setupWithAccountInfo()

        showGap()
    }

    override fun handleBackPressed() {
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }

    private fun setupWithAccountInfo() {
        // A null account counts as a guest.
        requireView().findViewById<TextView>(R.id.tvBindHint)?.visibility = if (isGuest()) View.VISIBLE else View.GONE

        setupEmailWithAccount()
        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            setupThirdPartiesWithAccount()
        }
    }

    private fun setupEmailWithAccount() {
        // Without email integration, the row keeps its layout default visibility.
        if (!hasEmailIntegrated) {
            return
        }
        requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility = View.VISIBLE
        requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.setAccountInfo(accountInfo)
    }

    private fun setupThirdPartiesWithAccount() {
        if (hasEmailIntegrated) {
            // The third-party label appears only when the email section is also present.
            requireView().findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.rvThirdLand)?.visibility = View.VISIBLE
        adapter.setAccountInfo(accountInfo)
    }

    private fun isGuest(): Boolean {
        // Treats a missing account the same as a guest account.
        return accountInfo == null || accountInfo?.isGuest() == true
    }

    private fun verifySecurityPassword() {
        val bundle = Bundle()
        // This tag is what onVerifySecurityPwdSuccess filters on.
        bundle.putString(KEY_FRAGMENT_SOURCE, "bind")
        RouteUtil.open(requireActivity(), "verify_security_pwd", bundle, isLandscape())
    }

    private fun verifyEmail() {
        val bundle = Bundle()
        // Passes the account's name under KEY_EMAIL.
        bundle.putString(KEY_EMAIL, accountInfo?.name)
        RouteUtil.open(requireActivity(), "verify_email", bundle, isLandscape())
    }

    private fun bindWithThird() {
        if (!currentBindPlatform.isNullOrEmpty()) {
            thirdPartyViewModel.bindWithThird(requireActivity(), currentBindPlatform!!, accountInfo?.userId)
        }
        // Always cleared, so a later password success without a new selection falls into the email
        // branch instead of binding again.
        currentBindPlatform = null
    }
}
