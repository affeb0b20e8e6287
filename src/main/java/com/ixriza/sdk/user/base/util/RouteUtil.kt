/*
 * Maps string tags to Fragment classes and opens the screen a tag names. When the caller is a
 * FragmentActivity, open adds or replaces the fragment over android.R.id.content; for any other
 * Context it starts UCProxyActivity with the tag and arguments as extras under KEY_TAG and
 * KEY_EXTRA. openSubFragment places a routed fragment into a container through a parent fragment's
 * child manager. Both read the shared routeMap, which registerRoute can extend or override; the
 * entry must be registered before its tag is opened.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import com.ixriza.sdk.user.ui.AccountSettingFragment
import com.ixriza.sdk.user.ui.BindEmailStepOneFragment
import com.ixriza.sdk.user.ui.BindEmailStepTwoFragment
import com.ixriza.sdk.user.ui.BindFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdByEmailFragment
import com.ixriza.sdk.user.ui.CloseSecurityPwdFragment
import com.ixriza.sdk.user.ui.LoginDialogFragment
import com.ixriza.sdk.user.ui.LoginFragment
import com.ixriza.sdk.user.ui.ModifyEmailPwdFragment
import com.ixriza.sdk.user.ui.ModifySecurityPwdFragment
import com.ixriza.sdk.user.ui.RegisterStepOneFragment
import com.ixriza.sdk.user.ui.RegisterStepTwoFragment
import com.ixriza.sdk.user.ui.ResetEmailPwdStepOneFragment
import com.ixriza.sdk.user.ui.ResetEmailPwdStepTwoFragment
import com.ixriza.sdk.user.ui.SetSecurityPwdFragment
import com.ixriza.sdk.user.ui.SubLoginFragment
import com.ixriza.sdk.user.ui.UCProxyActivity
import com.ixriza.sdk.user.ui.UserCenterFragment
import com.ixriza.sdk.user.ui.VerifyEmailFragment
import com.ixriza.sdk.user.ui.VerifySecurityPwdFragment

object RouteUtil {

    const val LOGIN_FRAGMENT = "login"
    const val LOGIN_DIALOG_FRAGMENT = "login_dialog"
    const val SUB_LOGIN_FRAGMENT = "sub_login"
    const val REGISTER_STEP_ONE_FRAGMENT = "register_step_one"
    const val REGISTER_STEP_TWO_FRAGMENT = "register_step_two"
    const val BIND_EMAIL_STEP_ONE_FRAGMENT = "bind_email_1"
    const val BIND_EMAIL_STEP_TWO_FRAGMENT = "bind_email_2"
    const val VERIFY_EMAIL_FRAGMENT = "verify_email"
    const val BIND_FRAGMENT = "bind"
    const val USER_CENTER_FRAGMENT = "usercenter"
    const val SECURITY_PWD_CLOSE_FRAGMENT = "close_security_pwd"
    const val SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT = "close_security_pwd_by_email"
    const val SECURITY_PWD_VERIFY_FRAGMENT = "verify_security_pwd"
    const val SECURITY_PWD_SET_FRAGMENT = "set_security_pwd"
    const val SECURITY_PWD_MODIFY_FRAGMENT = "modify_security_pwd"
    const val ACCOUNT_SETTING_FRAGMENT = "account_setting"
    const val EMAIL_MODIFY_PWD_FRAGMENT = "email_modify_pwd"
    const val EMAIL_RESET_PWD_ONE_FRAGMENT = "email_reset_pwd_step_one"
    const val EMAIL_RESET_PWD_TWO_FRAGMENT = "email_reset_pwd_step_two"

    /**
     * Fragments are built reflectively with newInstance, so each class here needs a public
     * no-argument constructor. An unknown tag finds no entry, and the open call then does nothing.
     */
    private val routeMap: MutableMap<String, Class<out Fragment>> = mutableMapOf(
        Pair(LOGIN_FRAGMENT, LoginFragment::class.java),
        Pair(LOGIN_DIALOG_FRAGMENT, LoginDialogFragment::class.java),
        Pair(SUB_LOGIN_FRAGMENT, SubLoginFragment::class.java),
        Pair(REGISTER_STEP_ONE_FRAGMENT, RegisterStepOneFragment::class.java),
        Pair(REGISTER_STEP_TWO_FRAGMENT, RegisterStepTwoFragment::class.java),
        Pair(BIND_EMAIL_STEP_ONE_FRAGMENT, BindEmailStepOneFragment::class.java),
        Pair(BIND_EMAIL_STEP_TWO_FRAGMENT, BindEmailStepTwoFragment::class.java),
        Pair(VERIFY_EMAIL_FRAGMENT, VerifyEmailFragment::class.java),
        Pair(BIND_FRAGMENT, BindFragment::class.java),
        Pair(USER_CENTER_FRAGMENT, UserCenterFragment::class.java),
        Pair(SECURITY_PWD_CLOSE_FRAGMENT, CloseSecurityPwdFragment::class.java),
        Pair(SECURITY_PWD_CLOSE_BY_EMAIL_FRAGMENT, CloseSecurityPwdByEmailFragment::class.java),
        Pair(SECURITY_PWD_VERIFY_FRAGMENT, VerifySecurityPwdFragment::class.java),
        Pair(SECURITY_PWD_SET_FRAGMENT, SetSecurityPwdFragment::class.java),
        Pair(SECURITY_PWD_MODIFY_FRAGMENT, ModifySecurityPwdFragment::class.java),
        Pair(ACCOUNT_SETTING_FRAGMENT, AccountSettingFragment::class.java),
        Pair(EMAIL_MODIFY_PWD_FRAGMENT, ModifyEmailPwdFragment::class.java),
        Pair(EMAIL_RESET_PWD_ONE_FRAGMENT, ResetEmailPwdStepOneFragment::class.java),
        Pair(EMAIL_RESET_PWD_TWO_FRAGMENT, ResetEmailPwdStepTwoFragment::class.java)
    )

    const val KEY_TAG = "tag"
    const val KEY_EXTRA = "extra"

    /**
     * Putting an existing tag overwrites its entry, so a built-in screen can be swapped for
     * another Fragment class.
     */
    @JvmStatic
    fun <T : Fragment> registerRoute(tag: String, cls: Class<T>) {
        routeMap[tag] = cls
    }

    @JvmStatic
    fun open(activity: Context, tag: String, bundle: Bundle? = null, isAdd: Boolean = true) {
        if (activity is FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            // Each call creates a new instance; a null here skips the whole transaction with no
            // error.
            val fragment: Fragment? =
                routeMap.get(tag)?.newInstance()
            fragment?.let {
                // A null bundle leaves the fragment without arguments.
                it.arguments = bundle
                val transaction = fragmentManager.beginTransaction()
                // The open transition is applied only when
                // FragmentAnimationUtil.isAddTransitAnimation returns true for this tag.
                if (FragmentAnimationUtil.isAddTransitAnimation(activity, tag)) {
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                }
                if (isAdd) {
                    if (!it.isAdded) {
                        // Adding keeps earlier fragments in the content container beneath the new
                        // one. The back stack entry named by the tag lets Back pop it.
                        transaction.add(android.R.id.content, it, tag)
                            .addToBackStack(tag)
                            .commit()
                    } else {
                        transaction.show(it).commit()
                    }
                } else {
                    // Replacing removes the fragments now in android.R.id.content before adding
                    // this one. Because the change is on the back stack, Back restores them.
                    transaction.replace(android.R.id.content, it, tag)
                        .addToBackStack(tag)
                        .commit()
                }
            }

        } else {
            // Without a FragmentActivity, the tag and bundle travel as intent extras to
            // UCProxyActivity.
            val intent = Intent(activity, UCProxyActivity::class.java)
            intent.putExtra(KEY_TAG, tag)
            intent.putExtra(KEY_EXTRA, bundle)
            // A non-Activity context, such as the application context, needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity, or startActivity throws.
            if (activity !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
        }
    }

    @JvmStatic
    fun openSubFragment(fragment: Fragment, tag: String, containerId: Int) {
        val fragmentManager = fragment.childFragmentManager
        // An existing child fragment with this tag is reused, keeping its state. A new instance is
        // created from routeMap only when none is found.
        var subFragment = fragmentManager.findFragmentByTag(tag)
        if (subFragment == null) {
            subFragment = routeMap[tag]?.newInstance()
        }
        subFragment?.let {
            // The replace is not added to the back stack, so Back does not return to the previous
            // sub-fragment in this container.
            fragmentManager.beginTransaction()
                .replace(containerId, it, tag)
                .commit()
        }
    }

}
