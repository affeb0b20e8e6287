/*
 * Shows a login dialog whose main login method is the last one used, or else the first integrated
 * type, and which offers every other integrated type in a horizontal list below it. The main
 * method is either a single third-party button or an email and password area. Picking a stored
 * email with a saved session puts a placeholder password in the field, and signing in then
 * verifies that session instead of sending the password. The fields currentSelectedEmail,
 * isAutoLogin, isRemoveAll, autoUserId and autoSessionId are shared by the email, password and
 * sign-in listeners, which read and reset them. The dialog finishes whenever the account info
 * changes.
 */
package com.ixriza.sdk.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.util.DecryptUtil
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.LoginTypeMananger
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.model.LoginTypeInfo
import com.ixriza.sdk.user.base.model.UserListInfo
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.closeInput
import com.ixriza.sdk.user.base.util.finish
import com.ixriza.sdk.user.base.util.getScreenWidth
import com.ixriza.sdk.user.base.util.hide
import com.ixriza.sdk.user.base.util.isLandscape
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.base.widget.EmailInputView
import com.ixriza.sdk.user.base.widget.EmailPasswordView
import com.ixriza.sdk.user.base.widget.SendButton
import com.ixriza.sdk.user.ui.adapter.ThirdPartyAdapter

class LoginDialogFragment : BaseUCFragment() {
    /**
     * The email whose stored session filled the placeholder password; it is set only after the
     * session parses into two non-empty parts, and cleared when delete drops that session.
     */
    private var currentSelectedEmail : String? = null
    /**
     * The placeholder shown in the password field for auto login, decrypted from a string resource
     * once in setup; sign-in compares the typed password against it.
     */
    private var defaultPassword: String? = null
    private var autoUserId: String? = null
    private var autoSessionId: String? = null
    /**
     * True while the password field holds the placeholder for a stored session, which makes
     * sign-in verify the session instead of logging in with the password.
     */
    private var isAutoLogin = false
    /**
     * When true, the next delete key press clears the whole password field and removes the stored
     * session for the shown email.
     */
    private var isRemoveAll = false
    /**
     * Read once when the fragment is built; setup and the email item click both filter this list
     * to leave out the main method.
     */
    private var integratedLoginTypes = LoginTypeMananger.getIntegratedLoginTypeInfoList()
    override fun layoutId(): Int {
        return R.layout.uc_login_dialog_fragment
    }

    /**
     * In landscape the content block is sized, and in portrait the root block is sized and given
     * the mask color; e.g. a 1080 px portrait width gives 1080 * 0.91 = 982.8, truncated to 982
     * px. Inside the landscape branch isLandscape() is true, so the factor there is always 0.51.
     */
    override fun resetDimension() {
        if (this.isLandscape()) {
            val llContent = requireView().findViewById<LinearLayout>(R.id.llContent)
            if (llContent != null) {
                llContent.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            val llContent1 = requireView().findViewById<LinearLayout>(R.id.llContent)
            if (llContent1 != null) {
                llContent1.layoutParams?.width = (requireActivity().getScreenWidth() * (if (isLandscape()) 0.51 else 0.91)).toInt()
            }
            setContentBackground(R.drawable.uc_login_dialog_bg)
        } else {
            val llRoot = requireView().findViewById<LinearLayout>(R.id.llRoot)
            if (llRoot != null) {
                llRoot.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            val llRoot1 = requireView().findViewById<LinearLayout>(R.id.llRoot)
            if (llRoot1 != null) {
                llRoot1.layoutParams?.width = (requireActivity().getScreenWidth() * (if (isLandscape()) 0.51 else 0.91)).toInt()
            }
            requireView().findViewById<LinearLayout>(R.id.llRoot)?.background = resources.getDrawable(R.drawable.uc_login_dialog_bg)
            setRootBackgroundColor(R.color.uc_dialog_mask)
        }
    }

    /**
     * hideHeader runs first, and the placeholder password is decrypted before initEmail installs
     * the listeners that use it.
     */
    public override fun setup() {
        hideHeader()
        defaultPassword = DecryptUtil.decrypt(getString(R.string.uc_default_password))

        // Falls back to index 0 when the last login type has no match, so integratedLoginTypes
        // must not be empty or this throws.
        var loginTypeInfo = LoginTypeMananger.getIntegratedLoginTypeByName(AccountManager.getInstance().lastLoginType) ?: integratedLoginTypes[0]

        if (loginTypeInfo.isThirdParty) {
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.setBackgroundResource(loginTypeInfo.normalBackground)
            requireView().findViewById<ImageView>(R.id.ivIcon)?.setImageResource(loginTypeInfo.unBindIconRes)
            requireView().findViewById<TextView>(R.id.tvThirdLogin)?.setTextColor(resources.getColorStateList(loginTypeInfo.normalTextColor))
            requireView().findViewById<TextView>(R.id.tvThirdLogin)?.setText(loginTypeInfo.loginTextRes)
            requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.setOnClickListener {
                // The lambda captures the loginTypeInfo picked above, so the button always logs in
                // with that platform.
                thirdPartyViewModel!!.loginWithThird(requireActivity(), loginTypeInfo.platform)
            }
            var marginLayoutParams = requireView().findViewById<ImageView>(R.id.ivLogo)?.layoutParams as ViewGroup.MarginLayoutParams?
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_third).toInt()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
            var marginLayoutParams = requireView().findViewById<ImageView>(R.id.ivLogo)?.layoutParams as ViewGroup.MarginLayoutParams?
            if (marginLayoutParams != null) {
                marginLayoutParams.topMargin = resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
            }
        }
        // Items are compared by order, so the main method is left out of the list; e.g. if the
        // main type has order 2, all types with other orders stay.
        var loginTypes = integratedLoginTypes.filter { it.order != loginTypeInfo.order }
        initThirdParties(loginTypes)
        initEmail()
        var email = arguments?.getString(KEY_EMAIL)

        // A non-null empty email selects the last logged-in user; any other value, null included,
        // is passed to setEmail as it stands.
        if (email != null && email.isEmpty()) {
            requireView().findViewById<EmailInputView>(R.id.llEmailName)?.selectedLastLoginUserInfo()
        } else {
            requireView().findViewById<EmailInputView>(R.id.llEmailName)?.setEmail(email)
        }
    }

    /**
     * Wires the email field, password field, sign-in, register and forgot-password actions, and
     * binds the sign-in button's progress state to emailViewModel results.
     */
    private fun initEmail() {
        requireView().findViewById<EmailInputView>(R.id.llEmailName)?.setEmailSelectedListener(object : EmailInputView.EmailSelectedListener {
            override fun onEmailSelected(userListInfo: UserListInfo) {
                setSelectedUserInfo(userListInfo.name)
            }
        })

        requireView().findViewById<EmailInputView>(R.id.llEmailName)?.setEditTextAfterTextChanged(object : EmailInputView.EditTextAfterTextChanged {
            // Editing the email away from currentSelectedEmail clears the placeholder and drops
            // auto login; typing it back to the same email restores the placeholder and both
            // flags. Nothing happens while no email has been selected from a stored session.
            override fun onAfterTextChanged(text: String?) {
                if (currentSelectedEmail != null) {
                    if (!TextUtils.equals(requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail(), currentSelectedEmail)) {
                        if (isAutoLogin) {
                            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
                            isRemoveAll = false
                            isAutoLogin = false
                        }
                    } else {
                        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(defaultPassword)
                        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.clearFocus()
                        isAutoLogin = true
                        isRemoveAll = true
                    }
                }
            }
        })
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setToggleVisible(false)
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setDefaultVisible(false)
        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextKeyListener(object : View.OnKeyListener {
            // Returns false so the key event still reaches the field's normal handling after this
            // runs.
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // The placeholder cannot be edited one character at a time: one delete empties
                    // it, forgets the stored session for the shown email and clears
                    // currentSelectedEmail.
                    if (isRemoveAll) {
                        requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd).setPassword("")
                        isRemoveAll = false
                        isAutoLogin = false
                        emailViewModel!!.removeEmailAutoLoginSession(requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail())
                        currentSelectedEmail = null
                    }
                    requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setEditTextRequestFocus()
                }
                return false
            }
        })
        // Starts disabled; both edit texts are registered with the button after this.
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.setEnabled(false)
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.addRelatedEditText(requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.addRelatedEditText(requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getEditText())
        requireView().findViewById<SendButton>(R.id.btnSignIn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInput()
                val email = requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail()
                val password = requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.getPassword()
                // Stops here when CheckUtil.checkLogin returns false for the email and password.
                if (!CheckUtil.checkLogin(requireActivity(), email, password)) {
                    return
                }
                val loginedAccount = AccountManager.getInstance().getLoginedAccount()
                // Signing in again to the account that is already logged in only shows a toast.
                if (loginedAccount != null && TextUtils.equals(email, loginedAccount.getName())) {
                    ToastUtil.showToastLong(requireActivity(), R.string.sdk_email_is_logged_in_tooltip)
                    return
                }
                // Both the flag and a password still equal to the placeholder are needed; if the
                // user typed over it, a normal login runs even with isAutoLogin set.
                if (isAutoLogin && TextUtils.equals(defaultPassword, password)) {
                    emailViewModel?.verifySessionId(activity, email, autoUserId, autoSessionId, true, true)
                } else {
                    // After a password login, the next delete press clears the whole field and
                    // removes the stored session for the shown email.
                    isRemoveAll = true
                    emailViewModel!!.login(requireActivity(), email, password)
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tvReg)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In landscape the dialog is hidden before routing to registration.
                if (isLandscape()) {
                    hide()
                }
                RouteUtil.open(requireActivity(), "register_step_one")
            }
        })

        requireView().findViewById<TextView>(R.id.tvForget)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the typed email and the source tag to the reset-password route.
                val bundle = Bundle()
                bundle.putString(KEY_EMAIL, requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail())
                bundle.putString(KEY_FRAGMENT_SOURCE, "login_dialog")
                if (isLandscape()) {
                    hide()
                }
                RouteUtil.open(requireActivity(), "email_reset_pwd_step_one", bundle)
            }
        })

        emailViewModel!!.emailOperationResultLiveData.observe(this, object : Observer<Int?> {
        override fun onChanged(result: Int?) {
            // A result of 1 starts the button's progress state; any other value, null included,
            // stops it.
            if (result == 1) {
                requireView().findViewById<SendButton>(R.id.btnSignIn)?.start()
            } else {
                requireView().findViewById<SendButton>(R.id.btnSignIn)?.stop()
            }
        }
    })
    }

    /**
     * Any account change, whatever its value, closes this dialog.
     */
    override fun onAccountInfoChanged(accountInfo: AccountInfo?) {
        finish()
    }

    override fun handleBackPressed() {
        // Only logs a message, so pressing back does nothing else here.
        LogUtil.d("过期弹窗拦截返回键，禁止关闭弹窗")
    }

    /**
     * Called again on an email item click with a new list; each call sets up a new layout manager
     * and adapter.
     */
    private fun initThirdParties(loginTypes: List<LoginTypeInfo>) {
        // The label and list are only made visible here and never hidden again, so an empty list
        // keeps whatever visibility they already had.
        if (loginTypes.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvThirdLabel)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvThird)?.visibility = View.VISIBLE
        }
        // The horizontal list runs in reverse when isRtl is true.
        requireView().findViewById<RecyclerView>(R.id.rvThird)?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, isRtl))
        requireView().findViewById<RecyclerView>(R.id.rvThird)?.setAdapter(
            ThirdPartyAdapter(requireContext(), accountInfo, loginTypes, true, 1,
                object : ItemClickListener<LoginTypeInfo> {
                override fun onItemClicked(position: Int, item: LoginTypeInfo) {
                    // Choosing email hides the third-party button, shows the email area, moves the
                    // logo to the email margin and rebuilds the list without the email type.
                    if (item.isEmail) {
                        requireView().findViewById<LinearLayout>(R.id.llThirdLogin)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.llEmailArea)?.visibility = View.VISIBLE
                        var marginLayoutParams = requireView().findViewById<ImageView>(R.id.ivLogo)?.layoutParams as ViewGroup.MarginLayoutParams?
                        if (marginLayoutParams != null) {
                            marginLayoutParams.topMargin = resources.getDimension(R.dimen.uc_login_dialog_logo_top_margin_email).toInt()
                        }
                        // If no email type is found the right side is null, every order differs
                        // from it, and all integrated types stay in the list.
                        var loginTypes = integratedLoginTypes.filter { it.order != LoginTypeMananger.getIntegratedLoginTypeByName("email")?.order}
                        initThirdParties(loginTypes)
                    } else {
                        thirdPartyViewModel!!.loginWithThird(requireActivity(), item.platform)
                    }
                }
            }))
    }

    /**
     * Fills the password field from a stored session for the picked email, or clears it when none
     * is usable.
     */
    private fun setSelectedUserInfo(selectedEmail: String?) {
        // Does nothing for a null pick or for the email the field already shows, so choosing the
        // same entry again keeps the current state.
        if (selectedEmail == null || TextUtils.equals(selectedEmail, requireView().findViewById<EmailInputView>(R.id.llEmailName)?.getEmail())) {
            return
        }
        val autoLoginSession = emailViewModel.getEmailAutoLoginSession(selectedEmail)
        if (TextUtils.isEmpty(autoLoginSession)) {
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
            isAutoLogin = false
        } else {
            // The stored session holds the user id and the session id joined by "IxriZa"
            try {
                // E.g. a session of "42IxriZaabc" gives user id "42" and session id "abc". Without
                // the separator, split returns one element, so index 1 throws after autoUserId is
                // set to the whole string.
                autoUserId = autoLoginSession?.split("IxriZa")!![0]
                autoSessionId = autoLoginSession?.split("IxriZa")!![1]
            } catch (e: Exception) {
                e.printStackTrace()
                // On a failed parse the session id is cleared and the stored session is removed,
                // so the check below clears the password and returns.
                autoSessionId = null
                emailViewModel.removeEmailAutoLoginSession(selectedEmail)
            }
            if (TextUtils.isEmpty(autoUserId) || TextUtils.isEmpty(autoSessionId)) {
                requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(null)
                isAutoLogin = false
                return
            }
            // Only a session with both parts non-empty reaches this point, so currentSelectedEmail
            // always refers to a usable session.
            currentSelectedEmail = selectedEmail
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.setPassword(defaultPassword)
            requireView().findViewById<EmailPasswordView>(R.id.llEmailPwd)?.clearFocus()
            isAutoLogin = true
            isRemoveAll = true
        }
    }
}
