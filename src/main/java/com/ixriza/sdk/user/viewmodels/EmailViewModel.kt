/*
 * Wraps the account instance registered under the key "email" and turns each email account action
 * into LiveData updates that the UI can observe. Most methods first check input with CheckUtil and
 * return quietly if the check fails; otherwise they call the instance with an anonymous callback.
 * Login, register, verify and session actions share emailOperationResultLiveData as an integer
 * state. Code sending, password change and reset each use their own result object instead. When no
 * email instance is registered, every call through emailManager is skipped, so no LiveData
 * changes.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity

import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.user.base.AbsEmailUserInstance
import com.ixriza.sdk.user.base.CheckEmailCallback
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.R
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.model.EmailCheckResult
import com.ixriza.sdk.user.base.model.EmailModifyPasswordResult
import com.ixriza.sdk.user.base.model.EmailResetPasswordResult
import com.ixriza.sdk.user.base.model.EmailVerifyCodeSendResult
import com.ixriza.sdk.user.base.util.CheckUtil
import com.ixriza.sdk.user.base.util.NoStickyLiveData
import com.ixriza.sdk.user.base.util.getStringById

open class EmailViewModel : BaseUCViewModel() {

    /**
     * Purpose tags passed to sendVerifyCodeToEmailV5 so the same send call yields either a binding
     * code or a password reset code.
     */
    val CODE_TYPE_BIND = "passport_bind"
    val CODE_TYPE_RESET = "reset_pwd"

    /**
     * Each holder is built lazily on its first access, whether that comes from an observer or from
     * a callback, so unused flows never allocate one.
     */
    internal val emailCheckLiveData by lazy {
        NoStickyLiveData<EmailCheckResult>()
    }

    internal val emailBindLiveData by lazy {
        NoStickyLiveData<Boolean>()
    }

    internal val emailSendVerifyCodeLiveData by lazy {
        NoStickyLiveData<Boolean>()
    }

    // Operation states: 1 = started, 2 = succeeded, 3 = finished, 4 = failed
    internal val emailOperationResultLiveData by lazy {
        // Only verifySessionId ever posts 4; checkEmail and bindWithEmail report their success
        // through their own LiveData rather than through 2.
        NoStickyLiveData<Int>()
    }

    internal val emailModifyPasswordLiveData by lazy {
        NoStickyLiveData<EmailModifyPasswordResult>()
    }

    internal val emailResetPasswordLiveData by lazy {
        NoStickyLiveData<EmailResetPasswordResult>()
    }

    internal val emailVerifyCodeSendLiveData by lazy {
        NoStickyLiveData<EmailVerifyCodeSendResult>()
    }

    /**
     * The cast targets a nullable type, so a null lookup leaves emailManager null and every ?.
     * call below does nothing; an instance of another type throws ClassCastException on first
     * access.
     */
    private val emailManager by lazy {
        UserInstanceManager.getInstance().getUserInstance("email") as AbsEmailUserInstance?
    }

    /**
     * Reports only states 1 and 3 on the shared operation LiveData; the actual answer arrives
     * separately in emailCheckLiveData, so observers need both to know when a check finished and
     * what it found.
     */
    internal open fun checkEmail(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.checkEmail(activity, email, object : CheckEmailCallback {

                override fun onStart() {
                    emailOperationResultLiveData.value = 1
                }

                override fun onSuccess(
                    passportcreated: Boolean,
                    projectExisted: Boolean,
                    validflag: Boolean
                ) {
                    // The three flags are wrapped in the same order the callback receives them, so
                    // observers read them by field rather than by position.
                    emailCheckLiveData.value =
                        EmailCheckResult(passportcreated, projectExisted, validflag)
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
        }
    }


    /**
     * Both email and password must pass their checks before any network call; the verification
     * code is forwarded without a local check.
     */
    internal open fun bindWithEmail(activity: Activity, email: String?, pwd: String, code: String?) {
        if (!CheckUtil.checkEmail(activity, email) || !CheckUtil.checkPassword(activity, pwd)) {
            return
        }
        emailManager?.bindWithEmail(activity, email, pwd, code, object : UserApiActionCallback() {
            override fun onStart() {
                super.onStart()
                emailOperationResultLiveData.setValue(1)
            }

            override fun onSuccess() {
                // The success message is the bind string with the email substituted in through
                // StringUtil.documentReplace, so the toast names the address just bound.
                ToastUtil.showToastShort(
                    activity,
                    StringUtil.documentReplace(
                        activity.getStringById(R.string.sdk_uc_bind_email_suc),
                        email
                    )
                )
                // postValue queues delivery to the main thread, while onComplete uses a direct
                // assignment; if both run on the main thread, observers can receive state 3 before
                // this true arrives.
                emailBindLiveData.postValue(true)
            }

            override fun onComplete() {
                emailOperationResultLiveData.value = 3
            }
        })
    }

    /**
     * Follows the same validation as bindWithEmail, but success is signalled as state 2 on the
     * shared LiveData instead of through a dedicated holder.
     */
    internal open fun registerWithEmail(
        activity: Activity,
        email: String?,
        pwd: String?,
        code: String?
    ) {
        if (!CheckUtil.checkEmail(activity, email) || !CheckUtil.checkPassword(
                activity,
                pwd
            )
        ) {
            return
        }
        emailManager?.registerWithEmail(
            activity,
            email,
            pwd,
            code,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.setValue(1)
                }

                override fun onSuccess() {
                    ToastUtil.showToastShort(activity, R.string.sdk_registration_completed_message)
                    emailOperationResultLiveData.setValue(2)
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
    }

    /**
     * Sends the code without a local email check; only success produces an update, so start and
     * completion are invisible to observers of this flow.
     */
    internal open fun sendVerifyCodeForBind(activity: Activity, email: String?) {
        emailManager?.sendVerifyCodeToEmailV5(
            activity, email, CODE_TYPE_BIND, object : UserApiActionCallback() {
                override fun onSuccess() {
                    super.onSuccess()
                    emailSendVerifyCodeLiveData.postValue(true)
                }
            })
    }

    /**
     * Uses a three-phase result object: isPrepare on start, isFinished on success, showDialog on
     * complete. With the usual start, success, complete order, an observer sees prepare, then
     * finished, then showDialog.
     */
    internal open fun sendVerifyCodeForReset(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.sendVerifyCodeToEmailV5(
                activity, email, CODE_TYPE_RESET, object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        emailVerifyCodeSendLiveData.value =
                            EmailVerifyCodeSendResult(isFinished = true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        emailVerifyCodeSendLiveData.value =
                            EmailVerifyCodeSendResult(showDialog = true)
                    }

                    override fun onStart() {
                        super.onStart()
                        emailVerifyCodeSendLiveData.value =
                            EmailVerifyCodeSendResult(isPrepare = true)
                    }
                }
            )
        }
    }

    /**
     * Maps start, success and complete to states 1, 2 and 3 on the shared LiveData.
     */
    internal open fun verifyEmail(activity: Activity, email: String?) {
        if (CheckUtil.checkEmail(activity, email)) {
            emailManager?.verifyEmail(
                activity,
                email,
                object : UserApiActionCallback() {
                    override fun onStart() {
                        super.onStart()
                        emailOperationResultLiveData.value = 1
                    }

                    override fun onSuccess() {
                        emailOperationResultLiveData.value = 2
                    }

                    override fun onComplete() {
                        emailOperationResultLiveData.value = 3
                    }
                }
            )
        }
    }

    /**
     * The four-argument check compares all three password fields; reNewPassword is used only there
     * and is not forwarded to the instance.
     */
    internal open fun modifyEmailPassword(
        activity: Activity?,
        oldPassword: String?,
        newPassword: String?,
        reNewPassword: String?
    ) {
        // Phases are reported through EmailModifyPasswordResult in the same prepare, finished,
        // showDialog pattern as the reset code flow.
        if (CheckUtil.checkPassword(activity, oldPassword, newPassword, reNewPassword)) {
            emailManager?.modifyEmailPassword(
                activity,
                oldPassword,
                newPassword,
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        emailModifyPasswordLiveData.value =
                            EmailModifyPasswordResult(isFinished = true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        emailModifyPasswordLiveData.value =
                            EmailModifyPasswordResult(showDialog = true)
                    }

                    override fun onStart() {
                        super.onStart()
                        emailModifyPasswordLiveData.value =
                            EmailModifyPasswordResult(isPrepare = true)
                    }
                })
        }
    }

    internal open fun resetEmailPassword(
        activity: Activity?,
        email: String?,
        verifyCode: String?,
        newPassword: String?
    ) {
        // Gated on CheckUtil.checkVerifyCode; the instance then sets newPassword for email using
        // verifyCode, and reports its phases through EmailResetPasswordResult.
        if (CheckUtil.checkVerifyCode(activity, newPassword, newPassword, verifyCode)) {
            emailManager?.resetEmailPassword(activity, email, verifyCode, newPassword,
                object : UserApiActionCallback() {
                    override fun onSuccess() {
                        super.onSuccess()
                        emailResetPasswordLiveData.value =
                            EmailResetPasswordResult(isFinished = true)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        emailResetPasswordLiveData.value =
                            EmailResetPasswordResult(showDialog = true)
                    }

                    override fun onStart() {
                        super.onStart()
                        emailResetPasswordLiveData.value =
                            EmailResetPasswordResult(isPrepare = true)
                    }
                })
        }
    }

    /**
     * Email and password are both checked before loginWithEmail runs; the outcome is read from
     * states 1, 2 and 3 on the shared LiveData.
     */
    internal open fun login(activity: Activity, email: String?, password: String?) {
        if (!CheckUtil.checkEmail(activity, email) || !CheckUtil.checkPassword(
                activity,
                password
            )
        ) {
            return
        }
        emailManager?.loginWithEmail(
            activity,
            email,
            password,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.value = 1
                }

                override fun onSuccess() {
                    super.onSuccess()
                    emailOperationResultLiveData.value = 2
                }

                override fun onComplete() {
                    emailOperationResultLiveData.value = 3
                }
            })
    }

    /**
     * Goes through LoginManager rather than the email instance, passing needToast and
     * needReportLogin straight through. This is the only flow that reports failure as 4, which is
     * then followed by 3 from onComplete.
     */
    internal open fun verifySessionId(
        activity: Activity?,
        email: String?,
        userId: String?,
        sessionId: String?,
        needToast: Boolean,
        needReportLogin: Boolean
    ) {
        LoginManager.getInstance().verifySessionId(
            activity,
            email,
            userId,
            sessionId,
            needToast,
            needReportLogin,
            object : UserApiActionCallback() {
                override fun onStart() {
                    super.onStart()
                    emailOperationResultLiveData.value = 1
                }

                override fun onSuccess() {
                    super.onSuccess()
                    // The reload runs before state 2 is set, so observers see success only after
                    // the call returns; if no email instance exists, the reload is skipped but 2
                    // is still posted.
                    emailManager?.handleReloadGame()
                    emailOperationResultLiveData.value = 2
                }

                override fun onFailed() {
                    super.onFailed()
                    emailOperationResultLiveData.value = 4
                }

                override fun onComplete() {
                    super.onComplete()
                    emailOperationResultLiveData.value = 3
                }
            })
    }

    /**
     * Plain delegation; the call does nothing when no email instance is registered.
     */
    internal open fun removeEmailAutoLoginSession(name: String?) {
        emailManager?.removeEmailAutoLoginSession(name)
    }

    /**
     * Returns null both when no instance exists and when the instance itself returns null, so
     * callers cannot tell the two cases apart.
     */
    internal open fun getEmailAutoLoginSession(username: String?): String? {
        return emailManager?.getEmailAutoLoginSession(username)
    }
}
