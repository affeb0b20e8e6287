/*
 * Validates a password against ordered length and character-class rules and copies text to the
 * system clipboard. The check shows a short toast for the first rule that fails and returns false.
 */
package com.ixriza.sdk.user.hikitsugi.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.hikitsugi.R
import java.util.regex.Pattern

internal object HikitsugiUtil {

    fun checkHikitsugiPassword(context: Context, password: String?): Boolean {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToastShort(context, R.string.sdk_password_cannot_be_blank_message)
            return false
        }
        // Requires 8 to 16 characters. For example, "abc" fails here, and "abcdEF12" has 8
        // characters and passes.
        val matcher = Pattern.compile("^.{8,16}$").matcher(password ?: "")
        if (!matcher.matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_out_of_range_message
            )
            return false
        }
        // Needs at least one digit, so "Abcdefgh" passes the length rule but is rejected here.
        val patternNumber = Pattern.compile(".*\\d+.*").matcher(password ?: "")
        if (!patternNumber.matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_not_contain_number
            )
            return false
        }
        // Needs an ASCII lowercase letter, so "ABCDEFG1" stops here. The next check needs an ASCII
        // uppercase letter, so "abcdefg1" stops there.
        val patternLower = Pattern.compile(".*[a-z]+.*").matcher(password ?: "")
        if (!patternLower.matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_not_contain_lower
            )
            return false
        }
        val patternCapital = Pattern.compile(".*[A-Z]+.*").matcher(password ?: "")
        if (!patternCapital.matches()) {
            ToastUtil.showToastShort(
                context,
                R.string.sdk_uc_hikisugi_password_not_contain_capital
            )
            return false
        }
        return true
    }

    internal fun copyToClipboard(content: String?, context: Context) {
        try {
            // Any failure, including the cast, is printed and swallowed, so a caller cannot tell
            // whether the copy succeeded.
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // "Code" is only the clip's label, and the copied text is content.
            val clip = ClipData.newPlainText("Code",content)
            clipboardManager.setPrimaryClip(clip)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
