package com.ixriza.sdk.user.base.util

import android.content.Context
import android.util.Patterns
import androidx.annotation.StringRes
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.R

/**
 * The checks the screens make before a request; each failed check shows its own toast. The
 * Boolean checks answer false on a failure; the security password checks answer 1 when they pass,
 * -1 for a password of the wrong length (or no code) and -2 for a repeat that differs (the
 * client-side failure types of UserEventReportManager).
 */
object CheckUtil {
    private const val PASSWORD_MIN_LENGTH = 6
    private const val PASSWORD_MAX_LENGTH = 20

    fun checkEmail(context: Context?, email: String?): Boolean {
        if (email.isNullOrBlank()) {
            return fail(context, R.string.uc_check_email_blank)
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches() || fail(context, R.string.uc_check_email_invalid)
    }

    fun checkPassword(context: Context?, password: String?): Boolean {
        if (password.isNullOrEmpty()) {
            return fail(context, R.string.sdk_password_cannot_be_blank_message)
        }
        return password.length in PASSWORD_MIN_LENGTH..PASSWORD_MAX_LENGTH || fail(context, R.string.uc_check_password_length)
    }

    /** The current password, then the new one entered twice. */
    fun checkPassword(context: Context?, oldPassword: String?, newPassword: String?, reNewPassword: String?): Boolean =
        checkPassword(context, oldPassword) && checkPassword(context, newPassword) && isPasswordEquals(context, newPassword, reNewPassword)

    /** A new password entered twice and the verify code sent for it. */
    fun checkVerifyCode(context: Context?, password: String?, rePassword: String?, verifyCode: String?): Boolean =
        checkPassword(context, password) && isPasswordEquals(context, password, rePassword) &&
                (!verifyCode.isNullOrBlank() || fail(context, R.string.uc_check_code_blank))

    fun checkLogin(context: Context?, email: String?, password: String?): Boolean =
        checkEmail(context, email) && checkPassword(context, password)

    fun isPasswordEquals(context: Context?, password: String?, rePassword: String?): Boolean =
        password == rePassword || fail(context, R.string.uc_check_password_not_match)

    fun checkVerifySecurityPassword(context: Context?, securityPwd: String?): Int = checkSecurityPassword(context, securityPwd)

    fun checkCloseVerifySecurityPassword(context: Context?, securityPwd: String?): Int = checkSecurityPassword(context, securityPwd)

    fun checkSetSecurityPasswordNew(context: Context?, securityPwd: String?, securityPwdRepeat: String?): Int = when {
        checkSecurityPassword(context, securityPwd) != 1 -> -1
        !isPasswordEquals(context, securityPwd, securityPwdRepeat) -> -2
        else -> 1
    }

    fun checkModifySecurityPassword(context: Context?, oldSecurityPwd: String?, newSecurityPwd: String?, securityPwdRepeat: String?): Int =
        if (checkSecurityPassword(context, oldSecurityPwd) != 1) -1 else checkSetSecurityPasswordNew(context, newSecurityPwd, securityPwdRepeat)

    fun checkSecurityPwdVerifyCode(context: Context?, verifyCode: String?): Int =
        if (!verifyCode.isNullOrBlank() || fail(context, R.string.uc_check_code_blank)) 1 else -1

    /** A security password follows the rule of account passwords. */
    private fun checkSecurityPassword(context: Context?, securityPwd: String?): Int = if (checkPassword(context, securityPwd)) 1 else -1

    private fun fail(context: Context?, @StringRes message: Int): Boolean {
        ToastUtil.showToastShort(context, message)
        return false
    }
}
