/*
 * Builds the account-switch login screen, which offers email and password sign-in plus any
 * integrated third-party login types. An email picked from the input's list whose stored session
 * splits into a user id and a session id switches the form to auto-login mode: a placeholder
 * password fills the field and Sign In verifies that stored session instead of sending a password.
 * The flags isAutoLogin and isRemoveAll, with currentSelectedEmail, are shared by the text
 * listener, the delete-key listener, setSelectedUserInfo and login, and together decide which
 * request login sends. Guest users get a confirmation dialog before any login or registration
 * action runs.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.DecryptUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.getStringById
import com.ixriza.sdk.user.base.util.hideNavigation
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.isNetworkConnected
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.base.widget.UCGridItemDecoration
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

/**
 * Open so it can be subclassed; the layout, setup hook and dialog-style flag come from
 * BaseUCFragment overrides.
 */
open class LoginFragment : BaseUCFragment() {
    private var isAutoLogin: Boolean = false
    private var isRemoveAll = false
    private var autoUserId: String? = null
    private var autoSessionId: String? = null
    private var currentSelectedEmail: String? = null
    private var defaultPassword: String? = null

    /**
     * Filled once in init from LoginTypeMananger, so login types added later are not seen by an
     * already created fragment.
     */
    private var integratedLoginTypes: List<LoginTypeInfo>
    private val hasEmailIntegrated: Boolean = LoginTypeMananger.hasEmailIntegrated()

    // Horizontal list below the email area, or a vertical list when email login is not integrated
    private val rvThirdParty by lazy {
        if (hasEmailIntegrated) {
            requireView().findViewById<RecyclerView>(R.id.rvThirdRecycler)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvThirdRecycler)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvThirdNoEmail)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvThirdNoEmail)
        }
    }

    init {
        integratedLoginTypes = LoginTypeMananger.getIntegratedThirdParties()
    }

    /**
     * True when there is no account info or the account is flagged as guest; guests are warned
     * that switching may lose data.
     */
    fun isGuest() = accountInfo == null || accountInfo?.isGuest == true

    override fun layoutId(): Int {
        return R.layout.uc_login_fragment
    }

    override fun setup() {
        setTitle(getString(R.string.sdk_switch_account_for_email_title))
        if (this.isLandscape()) {
            setRootBackground(null)
        }
        // Decrypted before the listeners below are attached, because they and login compare
        // against or fill in this placeholder password.
        this.defaultPassword = DecryptUtil.decrypt(getString(R.string.uc_default_password))
        initEmail()
        requireView().findViewById<EmailInputView>(R.id.llEmailName)?.setEditTextAfterTextChanged(object : EmailInputView.EditTextAfterTextChanged {
            override fun onAfterTextChanged(currentText: String?) {
                // Does nothing until an email with a complete stored session has been picked.
                if (currentSelectedEmail == null) {
                    return
                }
                // Editing the email away from the picked one leaves auto-login mode and clears the
                // placeholder; typing it back exactly restores the placeholder and re-enters the
                // mode.
                if (!TextUtils.equals(requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail(), currentSelectedEmail)) {
                    if (this@LoginFragment.isAutoLogin) {
                        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
                        this@LoginFragment.isRemoveAll = false
                        this@LoginFragment.isAutoLogin = false
                    }
                } else {
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(this@LoginFragment.defaultPassword)
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.clearFocus()
                    this@LoginFragment.isAutoLogin = true
                    this@LoginFragment.isRemoveAll = true
                }
            }
        })
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(false)
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setToggleVisible(false)
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // When the field holds a placeholder or a password just sent, one delete press
                // clears the whole password, drops the stored session for the email now in the
                // input, and forgets the picked email so the text listener stops reacting.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (this@LoginFragment.isRemoveAll) {
                        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd).setPassword("")
                        this@LoginFragment.isRemoveAll = false
                        this@LoginFragment.isAutoLogin = false
                        emailViewModel.removeEmailAutoLoginSession(requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail())
                        currentSelectedEmail = null
                    }
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextRequestFocus()
                }
                // Returning false leaves the key event unconsumed, so normal delete handling still
                // runs after the code above.
                return false
            }
        })

        // Third Party
        if (integratedLoginTypes.isNotEmpty()) {
            initThirdParties(integratedLoginTypes)
        }

        // 注册入口和忘记密码
        initRegAndForgot()
    }

    private fun initEmail() {
        // The sign-in button starts disabled and is linked to both the email and password edit
        // texts.
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.setEnabled(false)
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.addRelatedEditText(requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText())
        if (hasEmailIntegrated) { // 是否集成Email
            requireView().findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
            // Email输入框
            requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEditText()?.hint = getStringById(R.string.sdk_uc_email_inputbox)
            requireView().findViewById<EmailInputView>(R.id.llEmailName)?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
                override fun onEmailSelected(userListInfo: UserListInfo) {
                    setSelectedUserInfo(userListInfo.name)
                }
            })
        }
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInput()
                // Without a network connection the click just returns after the keyboard is
                // closed.
                if (!isNetworkConnected()) return

                if (isGuest()) {
                    guestSwitchAccountTip(callback = { login() })
                } else {
                    login()
                }
            }
        })

        // Observed with the fragment as lifecycle owner: a result of 1 calls start on the button,
        // 4 only clears the password field and leaves the button as it is, and any other value,
        // null included, calls stop.
        emailViewModel.emailOperationResultLiveData.observe(this, object : androidx.lifecycle.Observer<Int> {
            override fun onChanged(result: Int?) {
                if (result == 1) {
                    requireView().findViewById<SendButton>(R.id.btnSignIn)?.start()
                } else if (result == 4) {
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
                } else {
                    requireView().findViewById<SendButton>(R.id.btnSignIn)?.stop()
                }
            }
        })
    }

    /**
     * 初始化第三方
     */
    private fun initThirdParties(loginTypes: List<LoginTypeInfo>) {
        if (hasEmailIntegrated) {
            requireView().findViewById<TextView>(R.id.tvThirdLabelHint)?.visibility = View.VISIBLE
        }
        // With email integrated the list is horizontal and reversed for right-to-left layouts;
        // otherwise it is vertical with spacing between items.
        if (rvThirdParty != null) {
            if (hasEmailIntegrated) {
                rvThirdParty?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, isRtl)
            } else {
                rvThirdParty?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                // Adding the spacing only while no decoration exists keeps repeated calls from
                // stacking extra gaps.
                if (rvThirdParty?.itemDecorationCount == 0) {
                    val verticalSpace = resources.getDimension(R.dimen.uc_bind_third_party_item_vertical_space).toInt()
                    rvThirdParty?.addItemDecoration(UCGridItemDecoration(0, verticalSpace, 1, loginTypes.size))
                }
            }

            rvThirdParty?.adapter = ThirdPartyAdapter(requireContext(), accountInfo, loginTypes, hasEmailIntegrated, 1, object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                    when {
                        // The email entry does not log in; it hides the third-party block and
                        // shows the email form.
                        item.isEmail -> {
                            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
                        }
                        else -> {
                            // Other platforms need a network connection and, for guests, a
                            // confirmed warning before loginWithThird is called with the item's
                            // platform.
                            if (!isNetworkConnected()) return

                            if (isGuest()) {
                                guestSwitchAccountTip(callback = { thirdPartyViewModel.loginWithThird(requireActivity(), item.platform) })
                            } else {
                                thirdPartyViewModel.loginWithThird(requireActivity(), item.platform)
                            }
                        }
                    }
                }
            })
        }
    }

    private fun initRegAndForgot() {
        requireView().findViewById<TextView>(R.id.tvReg)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInput()
                if (!isNetworkConnected()) return

                if (isGuest()) {
                    // Guests see a different warning text here than for switching accounts, and
                    // the register route opens only after they confirm.
                    guestSwitchAccountTip(R.string.sdk_start_a_new_game_for_no_data_tooltip, { RouteUtil.open(requireActivity(), "register_step_one") })
                } else {
                    RouteUtil.open(requireActivity(), "register_step_one")
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tvForget)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInput()
                val bundle = Bundle()
                // The email currently typed, possibly null, is handed to the reset route under
                // KEY_EMAIL; this path skips the network check and guest warning.
                bundle.putString(KEY_EMAIL, requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail())
                RouteUtil.open(requireActivity(), "email_reset_pwd_step_one", bundle)
            }
        })
    }

    /**
     * Shows a warning dialog whose confirm button runs callback, if one is given, and whose cancel
     * button only calls hideNavigation.
     */
    fun guestSwitchAccountTip(stringRes: Int = R.string.sdk_switch_account_for_no_data_tooltip, callback: (() -> Unit)? = null) {
        val tipDialog = UCCommonTipDialog()
        tipDialog.setTitle(true, getStringById(R.string.sdk_warning_title))
        tipDialog.setMessage(getStringById(stringRes))
        tipDialog.setPositiveBtnText(getStringById(R.string.sdk_confirm_button), object : UCCommonTipDialog.OnPositiveButtonClickListener {
            override fun onClick(v: View) {
                callback?.invoke()
            }
        })
        tipDialog.setNegativeBtnText(getStringById(R.string.sdk_cancel_button), object : UCCommonTipDialog.OnNegativeButtonClickListener {
            override fun onClick(v: View) {
                hideNavigation()
            }
        })
        tipDialog.show(requireActivity())
    }

    private fun setSelectedUserInfo(selectedEmail: String?) {
        // Does nothing when the picked email is already in the input field.
        if (selectedEmail == null) return
        if (!TextUtils.equals(selectedEmail, requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail())) {
            val autoLoginSession: String? = emailViewModel.getEmailAutoLoginSession(selectedEmail)
            // Without a stored session the password is cleared and the next login sends the typed
            // password.
            if (TextUtils.isEmpty(autoLoginSession)) { // 无自动登录记录
                requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
                isAutoLogin = false
            } else {
                try {
                    // The stored value holds a user id and a session id joined by a separator; for
                    // example "42IxriZaabc" yields "42" and "abc", while a value without the
                    // separator throws on get(1) and lands in the catch.
                    this@LoginFragment.autoUserId = autoLoginSession?.split("IxriZa")?.get(0)
                    this@LoginFragment.autoSessionId = autoLoginSession?.split("IxriZa")?.get(1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    this@LoginFragment.autoSessionId = null
                    emailViewModel.removeEmailAutoLoginSession(selectedEmail)
                }
                // Both parts must be non-empty before auto-login mode is entered.
                if (TextUtils.isEmpty(this@LoginFragment.autoUserId) || TextUtils.isEmpty(this@LoginFragment.autoSessionId)) { // 数据不完整
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
                    isAutoLogin = false
                } else { // 完整的自动登录数据
                    // Recorded so the text listener can tell whether the user later edits the
                    // email away from this one.
                    this@LoginFragment.currentSelectedEmail = selectedEmail
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(defaultPassword)
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.clearFocus()
                    this@LoginFragment.isAutoLogin = true
                    this@LoginFragment.isRemoveAll = true
                }
            }
        }
    }

    /**
     * Sends either a session check or a password login for the current field values.
     */
    fun login() {
        val email: String? = requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail()
        val password: String? = requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword()
        // Validation of email and password is left to CheckUtil; a failed check ends the call.
        if (!CheckUtil.checkLogin(requireActivity(), email, password)) return

        val loginedAccount = AccountManager.getInstance().loginedAccount
        if (loginedAccount != null && TextUtils.equals(email, loginedAccount.name)) {
            ToastUtil.showToastLong(requireActivity(), R.string.sdk_email_is_logged_in_tooltip)
            return
        }
        // Both checks are needed: auto-login mode with a password the user has replaced still
        // falls through to a normal password login.
        if (this@LoginFragment.isAutoLogin && TextUtils.equals(this@LoginFragment.defaultPassword, password)) {
            // 自动登录验证sessionId
            emailViewModel.verifySessionId(activity, email, this@LoginFragment.autoUserId, this@LoginFragment.autoSessionId, true, true)
        } else {
            // After a password login is sent, the next delete press clears the whole password
            // field and removes the stored session for the email in the input.
            isRemoveAll = true
            emailViewModel.login(requireActivity(), email, password)
        }
    }

    /**
     * Reports that this fragment is not shown in dialog style.
     */
    override fun isDialogStyle(): Boolean {
        return false
    }

}
