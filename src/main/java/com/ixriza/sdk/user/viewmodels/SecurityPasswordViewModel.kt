/*
 * Runs the security-password flows: setting, verifying, changing and closing the password, closing
 * it with an email code, and requesting that code. Each action first runs a CheckUtil client-side
 * check. If the check fails, it logs the failure through UserEventReportManager and stops;
 * otherwise it hands the request to one shared SecurityPwdManager. The manager's callback stages
 * (start, success, complete) become result objects set on the NoStickyLiveData for that action,
 * which screens reach through the getters at the end. Set, close and close-by-email also set
 * SecurityPwdSwitchChangedResult(true) on success, and onFailed is never overridden, so no failure
 * value is set here.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserEventReportManager
import com.ixriza.sdk.user.base.model.EmailVerifyCodeSendResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordByEmailResult
import com.ixriza.sdk.user.base.model.SecurityClosePasswordResult
import com.ixriza.sdk.user.base.model.SecurityModifyPasswordResult
import com.ixriza.sdk.user.base.model.SecurityPwdSwitchChangedResult
import com.ixriza.sdk.user.base.model.SecuritySetPasswordResult
import com.ixriza.sdk.user.base.model.SecurityVerifyPasswordResult
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData

class SecurityPasswordViewModel : BaseUCViewModel() {
    /**
     * Built on first access by any action and then reused by all of them.
     */
    private val securityManager: SecurityPwdManager? by lazy { SecurityPwdManager() }
    /**
     * Each action has its own LiveData, so an observer of one flow never receives another flow's
     * stages.
     */
    private val securityVerifyPwdLiveData by lazy { NoStickyLiveData<SecurityVerifyPasswordResult>() }
    private val securitySetPwdLiveData by lazy { NoStickyLiveData<SecuritySetPasswordResult>() }
    private val securityModifyPwdLiveData by lazy { NoStickyLiveData<SecurityModifyPasswordResult>() }
    private val securityClosePwdLiveData by lazy { NoStickyLiveData<SecurityClosePasswordResult>() }
    private val securityClosePwdByEmailLiveData by lazy { NoStickyLiveData<SecurityClosePasswordByEmailResult>() }
    private val securityPwdSwitchChangeLiveData by lazy { NoStickyLiveData<SecurityPwdSwitchChangedResult>() }
    private val emailVerifyCodeSendLiveData by lazy { NoStickyLiveData<EmailVerifyCodeSendResult>() }

    /**
     * 密保密码校验
     */
    internal fun verifySecurityPwd(activity: Activity?, securityPwd: String?, fragmentSource: String?) {
        // CheckUtil returns 1 when the input passes; any other code is logged as out of range and
        // the method returns before the manager is called, so observers get no start value either.
        val resultCode = CheckUtil.checkVerifySecurityPassword(activity, securityPwd)
        if (resultCode != 1) {
            UserEventReportManager.getInstance().logSecurityCodeVerifyByClient(UserEventReportManager.RESULT_PASSWORD_OUT_OF_RANGE)
            return
        }
        securityManager?.verifySecurityPwd(activity, securityPwd, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                // fragmentSource is copied into every stage so an observer can tell which screen
                // started this verification.
                securityVerifyPwdLiveData.value = SecurityVerifyPasswordResult(isStart = true, fragmentSource = fragmentSource)
            }

            override fun onSuccess() {
                super.onSuccess()
                // The prompt closes (isSuccess) before its caller opens the next screen
                // (verifySuccess), so closing it does not pop that screen.
                securityVerifyPwdLiveData.value =
                    SecurityVerifyPasswordResult(isSuccess = true, fragmentSource = fragmentSource)
                securityVerifyPwdLiveData.value =
                    SecurityVerifyPasswordResult(verifySuccess = true, fragmentSource = fragmentSource)
            }

            override fun onComplete() {
                super.onComplete()
                // Completion is posted as its own value after onSuccess. Observers that clear the
                // loading state should key on isCompleted.
                securityVerifyPwdLiveData.value =
                    SecurityVerifyPasswordResult(isCompleted = true, fragmentSource = fragmentSource)
            }
        })
    }

    /**
     * 设置密保密码
     */
    internal fun setSecurityPwd(activity: Activity?, securityPwd: String?, securityPwdRepeat: String?) {
        val resultCode = CheckUtil.checkSetSecurityPasswordNew(activity, securityPwd, securityPwdRepeat)
        // Code 1 sends the request, -1 is logged as RESULT_PASSWORD_OUT_OF_RANGE, and -2 as
        // RESULT_PASSWORD_NOT_MATCH; any other code matches no branch and does nothing. For
        // example, a -2 logs the mismatch and posts nothing to securitySetPwdLiveData.
        when (resultCode) {
            1 -> {
                // Only securityPwd goes to the manager; securityPwdRepeat is used only in the
                // client check above.
                securityManager?.setSecurityPwd(activity, securityPwd, object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        securitySetPwdLiveData.value = SecuritySetPasswordResult(isStart = true)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        securitySetPwdLiveData.value = SecuritySetPasswordResult(isSuccess = true)
                        // Success also sets the shared switch stream, so a screen showing the
                        // on/off state can refresh from one LiveData whichever flow changed it.
                        securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        securitySetPwdLiveData.value = SecuritySetPasswordResult(isCompleted = true)
                    }
                })
            }
            -1 -> {
                // 客户端校验未通过，上报失败类型
                UserEventReportManager.getInstance().logSecurityCodeSetByClient(UserEventReportManager.RESULT_PASSWORD_OUT_OF_RANGE)
            }
            -2 -> {
                // 客户端校验未通过，上报失败类型
                UserEventReportManager.getInstance().logSecurityCodeSetByClient(UserEventReportManager.RESULT_PASSWORD_NOT_MATCH)
            }
        }
    }

    /**
     * 关闭密保密码
     */
    internal fun closeSecurityPwd(activity: Activity?, securityPwd: String?) {
        // A check result other than 1 is logged as out of range and ends the call without a
        // request.
        val resultCode = CheckUtil.checkCloseVerifySecurityPassword(activity, securityPwd)
        if (resultCode != 1) {
            UserEventReportManager.getInstance().logSecurityCodeCloseByClient(UserEventReportManager.RESULT_PASSWORD_OUT_OF_RANGE)
            return
        }
        securityManager?.closeSecurityPwd(activity, securityPwd, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                // The close results name their stages isLoading and isComplete, not the isStart
                // and isCompleted used by verify and set, so observers must read these names.
                securityClosePwdLiveData.value = SecurityClosePasswordResult(isLoading = true)
            }

            override fun onSuccess() {
                super.onSuccess()
                securityClosePwdLiveData.value = SecurityClosePasswordResult(isSuccess = true)
                // Same switch update as a successful set.
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            }

            override fun onComplete() {
                super.onComplete()
                securityClosePwdLiveData.value = SecurityClosePasswordResult(isComplete = true)
            }
        })
    }

    /**
     * 通过邮件验证码关闭密保密码
     */
    internal fun closeSecurityPwdByEmailVC(activity: Activity?, verifyCode: String?) {
        val resultCode = CheckUtil.checkSecurityPwdVerifyCode(activity, verifyCode)
        if (resultCode != 1) {
            // This failure is reported with the literal 1 rather than one of the named result
            // constants used by the other flows.
            UserEventReportManager.getInstance().logSecurityCodeCloseByMailByClient(1)
            return
        }
        // Only the verification code is sent here, no password.
        securityManager?.closeSecurityPwdByEmailVC(activity, verifyCode, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                securityClosePwdByEmailLiveData.value = SecurityClosePasswordByEmailResult(isLoading = true)
            }

            override fun onSuccess() {
                super.onSuccess()
                securityClosePwdByEmailLiveData.value = SecurityClosePasswordByEmailResult(isSuccess = true)
                securityPwdSwitchChangeLiveData.value = SecurityPwdSwitchChangedResult(true)
            }

            override fun onComplete() {
                super.onComplete()
                securityClosePwdByEmailLiveData.value = SecurityClosePasswordByEmailResult(isComplete = true)
            }
        })
    }

    /**
     * 修改密保密码
     */
    internal fun modifySecurityPwd(
        activity: Activity?,
        oldSecurityPwd: String?,
        newSecurityPwd: String?,
        securityPwdRepeat: String?
    ) {
        // The old, new and repeated passwords are checked together, with the same 1, -1 and -2
        // codes as setSecurityPwd.
        val resultCode = CheckUtil.checkModifySecurityPassword(activity, oldSecurityPwd, newSecurityPwd, securityPwdRepeat)
        when (resultCode) {
            1 -> {
                // The repeated password is not sent; it only feeds the client check.
                securityManager?.modifySecurityPwd(activity, oldSecurityPwd, newSecurityPwd, object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isLoading = true)
                    }

                    override fun onSuccess() {
                        super.onSuccess()
                        // Unlike set and close, a successful modify leaves
                        // securityPwdSwitchChangeLiveData untouched.
                        securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isSuccess = true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        securityModifyPwdLiveData.value = SecurityModifyPasswordResult(isComplete = true)
                    }
                })
            }
            -1 -> {
                // 客户端校验未通过，上报失败类型
                UserEventReportManager.getInstance().logSecurityCodeModifyByClient(UserEventReportManager.RESULT_PASSWORD_OUT_OF_RANGE)
            }
            -2 -> {
                // 客户端校验未通过，上报失败类型
                UserEventReportManager.getInstance().logSecurityCodeModifyByClient(UserEventReportManager.RESULT_PASSWORD_NOT_MATCH)
            }
        }
    }

    /**
     * 获取密保密码邮件验证码
     */
    internal fun getSecurityPwdEmailVC(activity: Activity?) {
        // No client check runs here. Only success is posted, so start, completion and failure
        // leave emailVerifyCodeSendLiveData unchanged.
        securityManager?.getSecurityPwdEmailVC(
            activity,
            object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    emailVerifyCodeSendLiveData.value = EmailVerifyCodeSendResult(isSuccess = true)
                }
            })
    }

    /**
     * Each getter returns the same private instance that the callbacks set, so every observer sees
     * the same values.
     */
    internal fun getSecurityVerifyPwdLiveData(): NoStickyLiveData<SecurityVerifyPasswordResult> {
        return securityVerifyPwdLiveData
    }

    internal fun getSecuritySetPwdLiveData(): NoStickyLiveData<SecuritySetPasswordResult> {
        return securitySetPwdLiveData
    }

    internal fun getSecurityModifyPwdLiveData(): NoStickyLiveData<SecurityModifyPasswordResult> {
        return securityModifyPwdLiveData
    }

    internal fun getEmailVerifyCodeSendLiveData(): NoStickyLiveData<EmailVerifyCodeSendResult> {
        return emailVerifyCodeSendLiveData
    }

    internal fun getSecurityClosePwdLiveData(): NoStickyLiveData<SecurityClosePasswordResult> {
        return securityClosePwdLiveData
    }

    internal fun getSecurityClosePwdByEmailLiveData(): NoStickyLiveData<SecurityClosePasswordByEmailResult> {
        return securityClosePwdByEmailLiveData
    }

    internal fun getSecurityPwdSwitchChangeLiveData(): NoStickyLiveData<SecurityPwdSwitchChangedResult> {
        return securityPwdSwitchChangeLiveData
    }
}
