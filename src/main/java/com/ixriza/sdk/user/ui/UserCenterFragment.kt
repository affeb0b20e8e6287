/*
 * Shows the signed-in user's account center, with an email bind/verify row, a list of third-party
 * logins to bind and, in landscape, a left drawer that swaps sub-screens inside flContainer. setup
 * wires the click handlers, builds the drawer and fills the views from accountInfo, and
 * onAccountInfoChanged repeats that fill whenever the account changes. Binds that need the
 * security password first store their target in currentBindPlatform and open the password screen.
 * When a successful "usercenter" result comes back, onVerifySecurityPwdSuccess resumes the bind.
 * bindWithThird and bindWithEmail clear that field once they run.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.service.provider.ARouterUtil
import com.ixriza.sdk.service.provider.SocialActionProviderService
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.FragmentAnimationUtil
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailAccountStatusView
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

class UserCenterFragment : BaseUCFragment() {
    /**
     * Both are read once, in init, when the fragment is constructed, so later integration changes
     * are not picked up by this instance.
     */
    private val thirdParties: List<LoginTypeInfo>
    private val hasEmailIntegrated: Boolean
    /**
     * Carries the chosen bind target across the security-password round trip: null means the
     * email-verification path, "email" means bind email, and any other value is a platform passed
     * to bindWithThird.
     */
    internal var currentBindPlatform: String? = null
    /**
     * The platform is recorded before branching so onVerifySecurityPwdSuccess knows what to bind
     * once the password is verified. When isNetworkConnected() is false nothing further happens.
     */
    private val thirdPartyClickListener = object : ItemClickListener<LoginTypeInfo> {
        override fun onItemClicked(position: Int, item: LoginTypeInfo) {
            if (!isNetworkConnected()) {
                return
            }
            currentBindPlatform = item.platform
            val securityPwdManager = SecurityPwdManager.getInstance()
            if (securityPwdManager.isUserEnableSecurityPwd) {
                verifySecurityPassword()
            } else {
                bindWithThird()
            }
        }
    }

    /**
     * The portrait checks in setupWithAccountInfo short-circuit before reading this, so in
     * practice only landscape creates it.
     */
    private val drawAdapter: DrawerAdapter by lazy { DrawerAdapter() }

    init {
        thirdParties = LoginTypeMananger.getIntegratedThirdParties()
        hasEmailIntegrated = LoginTypeMananger.hasEmailIntegrated()
    }

    override fun layoutId(): Int {
        return R.layout.uc_main_fragment
    }

    /**
     * Order matters: initDrawer attaches the drawer adapter before setupWithAccountInfo notifies
     * it, and showGap runs last because it reads visibilities set by the earlier steps.
     */
    override fun setup() {
        if (isLandscape()) {
            requireView().findViewById<LinearLayout>(R.id.llHeader)?.setBackgroundColor(resources.getColor(R.color.uc_main_bg))
        } else {
            setTitle(getStringById(R.string.sdk_uc_usercenter_tab_title))
        }
        setContentBackgroundColor(R.color.omt_sdk_white)
        showRightButton()
        if (isLandscape()) {
            setRootBackground(R.color.uc_main_bg)
        }
        // In landscape the button acts only while the drawer is on its settings entry (position
        // 2), where it opens a FAQ question. In portrait it opens account settings.
        requireView().findViewById<ImageView>(R.id.ivRight)?.setOnClickListener {
            if (isLandscape()) {
                val rvDrawer = requireView().findViewById<RecyclerView>(R.id.rvDrawer)
                val drawerAdapter = rvDrawer?.adapter as DrawerAdapter?
                if (null != drawerAdapter && drawerAdapter.selectedPosition == 2) {
                    ARouterUtil.navigation(SocialActionProviderService::class.java)?.openFaqQuestion("101011")
                }
            } else {
                RouteUtil.open(requireActivity(), "account_setting")
            }
        }
        if (hasEmailIntegrated) {
            requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility = View.VISIBLE
            requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.setOnClickListener {
                // Clearing the field routes a later password success to the email-verification
                // branch instead of a bind.
                currentBindPlatform = null
                if (accountInfo?.hasBoundEmail() == true) {
                    if (accountInfo?.hasEmailVerified() != true) {
                        // Bound but unverified: the account is synced first so a verification done
                        // elsewhere is noticed. Afterwards the fresh accountViewModel.accountInfo
                        // decides between a toast and verification, which goes through the
                        // password screen when it is enabled. A bound and verified email does
                        // nothing on click.
                        thirdPartyViewModel.sync(accountInfo?.userId, object : UserApiActionCallback() {
                            override fun onSuccess() {
                                if (accountViewModel.accountInfo?.hasEmailVerified() == true) {
                                    ToastUtil.showToastShort(requireContext(), getStringById(R.string.sdk_uc_verification_verified))
                                } else {
                                    if (SecurityPwdManager.getInstance().isUserEnableSecurityPwd) {
                                        verifySecurityPassword()
                                    } else {
                                        verifyEmail()
                                    }
                                }
                            }
                        })
                    }
                } else if (accountInfo?.hasBoundOtherThirdParty() == true
                        && SecurityPwdManager.getInstance().isUserEnableSecurityPwd) {
                    // No email yet, but another login is bound and the password is on: the
                    // password comes first, and "email" makes the success handler call
                    // bindWithEmail.
                    currentBindPlatform = "email"
                    verifySecurityPassword()
                } else {
                    if (!isNetworkConnected()) {
                        return@setOnClickListener
                    }
                    bindWithEmail()
                }

            }
        }
        requireView().findViewById<TextView>(R.id.tvSwitchOrReg)?.setOnClickListener {
            RouteUtil.open(requireActivity(), "login")
        }
        initDrawer()
        setupWithAccountInfo(true)
        showGap()
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return FragmentAnimationUtil.createVerticalTransitAnimation(requireActivity(),
                tag, transit, enter, nextAnim)
    }

    /**
     * The gap separates the guest hint from the email row, so it needs both. For example, a guest
     * with email integrated shows it, while a non-guest has the hint GONE and so no gap.
     */
    private fun showGap() {
        if (requireView().findViewById<TextView>(R.id.tvBindHint)?.visibility == View.VISIBLE
                && requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.gap)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.gap)?.visibility = View.GONE
        }
    }

    /**
     * showGap reruns because the guest state, and so the hint's visibility, may have changed.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        setupWithAccountInfo(false)
        showGap()
    }

    override fun onVerifySecurityPwdSuccess(event: SecurityVerifyPasswordResult) {
        // Only results tagged with the source that verifySecurityPassword sets, and only
        // successful ones, are handled. Password screens opened from elsewhere are ignored.
        if (!TextUtils.equals(event.fragmentSource, "usercenter")) {
            return
        }
        if (!event.verifySuccess) {
            return
        }
        if (currentBindPlatform.isNullOrEmpty()) {
            // Even after the password check, verification opens only if the email is still bound
            // and unverified.
            if (accountInfo?.hasBoundEmail() == true) {
                if (accountInfo?.hasEmailVerified() != true) {
                    verifyEmail()
                }
            }
        } else {
            if (currentBindPlatform == "email") {
                bindWithEmail()
            } else {
                bindWithThird()
            }
        }
    }

    private fun bindWithThird() {
        // The field is reset on every path so a stale platform cannot be replayed by a later
        // password event.
        if (currentBindPlatform.isNullOrEmpty()) {
            currentBindPlatform = null
            return
        }
        thirdPartyViewModel.bindWithThird(requireActivity(), currentBindPlatform!!, accountInfo?.userId)
        currentBindPlatform = null
    }

    internal fun bindWithEmail() {
        RouteUtil.open(requireActivity(), "bind_email_1")
        currentBindPlatform = null
    }

    private fun setupWithAccountInfo(needSync: Boolean) {
        requireView().findViewById<EmailAccountStatusView>(R.id.llEmail)?.setAccountInfo(accountInfo)
        // isGuest treats a null account as a guest, so the hint also shows before account data
        // arrives.
        requireView().findViewById<TextView>(R.id.tvBindHint)?.visibility = if (isGuest) View.VISIBLE else View.GONE
        // The list is rebuilt on each account change so the new adapter gets the current
        // accountInfo.
        if (LoginTypeMananger.hasThirdPartyIntegrated()) {
            initThirdParties()
        }
        // In landscape the header button belongs to the drawer's settings page alone.
        if (showSetting && (!isLandscape() || drawAdapter.selectedPosition == 2)) {
            showRightButton()
        } else {
            hideRightButton()
        }
        if (isLandscape()) {
            // Refreshing lets the drawer's item count follow showSetting, switching between 2 and
            // 3 entries.
            drawAdapter.notifyDataSetChanged()
        }
    }

    private fun initDrawer() {
        // The drawer starts at entry 0, so the right button is hidden and "bind" is opened into
        // flContainer to match that entry.
        if (isLandscape()) {
            hideRightButton()
            setRightButtonBackground(null)
            RouteUtil.openSubFragment(this, "bind", R.id.flContainer)
            requireView().findViewById<RecyclerView>(R.id.rvDrawer)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvDrawer)?.adapter = drawAdapter
        }
    }

    private fun initThirdParties() {
        // The "third" label is needed only when the email row is also present above the list.
        if (hasEmailIntegrated) {
            requireView().findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
        }
        requireView().findViewById<RecyclerView>(R.id.rvThird)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvThird)?.apply {
            // Guests with email integrated get a horizontal row. Everyone else gets a vertical
            // list with item spacing.
            if (useHorizontalLayout) {
                layoutManager = LinearLayoutManager(this@UserCenterFragment.context, RecyclerView.HORIZONTAL, false)
            } else {
                layoutManager = LinearLayoutManager(this@UserCenterFragment.context, RecyclerView.VERTICAL, false)
                // initThirdParties runs on every account change against the same RecyclerView, so
                // this check stops spacing decorations from stacking.
                if (itemDecorationCount == 0) {
                    val spacing = this@UserCenterFragment.resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt()
                    addItemDecoration(UCGridItemDecoration(0,
                            spacing,
                            RecyclerView.VERTICAL,
                            thirdParties.size))
                }
            }
            adapter = ThirdPartyAdapter(requireContext(),
                    accountInfo,
                    thirdParties,
                    useHorizontalLayout,
                    2,
                    thirdPartyClickListener)
        }
    }

    /**
     * `?.isGuest() != false` is true when accountInfo is null or when isGuest() is true.
     */
    private val useHorizontalLayout: Boolean
        get() = ((accountInfo?.isGuest() != false) && hasEmailIntegrated)

    private val isGuest: Boolean
        get() = ((accountInfo?.isGuest() != false))

    internal fun verifySecurityPassword() {
        val args = Bundle()
        // "usercenter" is the source that onVerifySecurityPwdSuccess filters on.
        args.putString(KEY_FRAGMENT_SOURCE, "usercenter")
        RouteUtil.open(requireActivity(), "verify_security_pwd", args)
    }

    internal fun verifyEmail() {
        val args = Bundle()
        // The account name is sent as the email to verify.
        args.putString(KEY_EMAIL, accountInfo?.name)
        RouteUtil.open(requireActivity(), "verify_email", args)
    }

    /**
     * True when an email is bound, or when any third party is bound and isSecurityPwdEnable is
     * set. It controls the right button and whether the drawer has a settings entry.
     */
    private val showSetting: Boolean
        get() {
            return (accountInfo?.hasBoundEmail() == true
                    || (accountInfo?.hasBoundAnyThirdParty() == true && SecurityPwdManager.getInstance().isSecurityPwdEnable))
        }

    /**
     * Has fixed entries: 0 is the user center, 1 is switch account and 2 is settings.
     * selectedPosition tracks which sub-fragment is open in flContainer and starts at 0, matching
     * initDrawer.
     */
    inner class DrawerAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        var selectedPosition = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.uc_main_left_list_item, parent, false)
            return object : BaseViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (position) {
                0 -> {
                    holder.setImageSrc(R.drawable.uc_main_item_user_center_selector, R.id.ivIcon)
                    holder.setText(R.string.sdk_uc_usercenter_tab_title, R.id.tvName)
                }
                1 -> {
                    holder.setImageSrc(R.drawable.uc_main_item_switch_selector, R.id.ivIcon)
                    holder.setText(R.string.sdk_switch_account_button, R.id.tvName)
                }
                else -> {
                    holder.setImageSrc(R.drawable.uc_main_item_setting_selector, R.id.ivIcon)
                    holder.setText(R.string.sdk_uc_setup_tab_title, R.id.tvName)
                }
            }

            // The selected state drives the selector drawables set above.
            holder.itemView.isSelected = selectedPosition == position
            holder.itemView.setOnClickListener {
                // Tapping the current entry again does nothing, so the same sub-fragment is not
                // reopened.
                if (selectedPosition == position) {
                    return@setOnClickListener
                }
                when (position) {
                    0 -> {
                        refreshViews(position)
                        hideRightButton()
                        RouteUtil.openSubFragment(this@UserCenterFragment, "bind", R.id.flContainer)
                    }
                    1 -> {
                        refreshViews(position)
                        hideRightButton()
                        RouteUtil.openSubFragment(this@UserCenterFragment, "sub_login", R.id.flContainer)
                    }
                    else -> {
                        refreshViews(position)
                        // Only the settings page shows the right button, here as a FAQ icon, which
                        // matches the ivRight handler's check for position 2.
                        showRightButton()
                        setRightButtonBackground(R.drawable.uc_header_help_faq)
                        RouteUtil.openSubFragment(this@UserCenterFragment, "account_setting", R.id.flContainer)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // Without showSetting the settings entry is dropped. For example, a user with no email
            // and no password feature sees only two entries.
            return if (showSetting) {
                3
            } else {
                2
            }
        }

        /**
         * A full refresh rebinds every row so the previously selected entry loses its selected
         * state.
         */
        fun refreshViews(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    override fun isDialogStyle(): Boolean {
        return false
    }
}
