/*
 * Routes third-party login, bind and register to the user instance that UserInstanceManager holds
 * for a login type, and runs an account sync behind a progress dialog. A successful login sets
 * true on thirdPartyOperationResultLiveData. Bind and register report through userApiCallback, and
 * sync reports through the callback its caller passes in.
 */
package com.ixriza.sdk.user.viewmodels

import android.app.Activity
import android.text.TextUtils
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.widget.dialog.SimpleProgressDialogHelper
import com.ixriza.sdk.user.base.AbsThirdPartyUserInstance
import com.ixriza.sdk.user.base.LoginManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.util.NoStickyLiveData

open class ThirdPartyViewModel : BaseUCViewModel() {

    private val thirdPartyOperationResultLiveData by lazy { NoStickyLiveData<Boolean>() }

    /**
     * 第三方登录操作
     */
    internal open fun loginWithThird(activity: Activity, loginType: String) {
        // If the lookup returns null, the call is skipped; a non-null instance of another type
        // makes the cast throw ClassCastException.
        val userInstance = UserInstanceManager.getInstance()
            .getUserInstance(loginType) as AbsThirdPartyUserInstance?
        userInstance?.login(activity, object : UserApiActionCallback() {
            override fun onSuccess() {
                // Only success is published, so this LiveData never carries false.
                thirdPartyOperationResultLiveData.postValue(true)
            }
        })
    }

    /**
     * 第三方绑定
     */
    internal open fun bindWithThird(activity: Activity, loginType: String, userid: String?) {
        // A null userid is passed to bind as an empty string.
        val userInstance = UserInstanceManager.getInstance()
            .getUserInstance(loginType) as AbsThirdPartyUserInstance?
        userInstance?.bind(activity, userid.orEmpty(), true, userApiCallback)
    }

    /**
     * 第三方注册
     */
    internal open fun registerWithThird(activity: Activity, loginType: String) {
        val userInstance = UserInstanceManager.getInstance()
            .getUserInstance(loginType) as AbsThirdPartyUserInstance?
        userInstance?.register(activity, userApiCallback)
    }

    /**
     * sync 操作
     */
    internal open fun sync(userId: String?, userApiCallback: UserApiActionCallback) {
        // With a null or empty userId nothing runs and the caller's callback is never invoked.
        if (!TextUtils.isEmpty(userId)) {
            // Each sync gets its own helper, so its dialog is dismissed only by that sync's
            // success or failure; onComplete is not overridden.
            val helper: SimpleProgressDialogHelper = SimpleProgressDialogHelper()
            // Inside this method, userApiCallback is the parameter, which shadows the property of
            // the same name used by bind and register.
            LoginManager.getInstance().sync(userId, object : UserApiActionCallback() {
                override fun onStart() {
                    helper.show(IxriZaCore.getGameActivity())
                }

                override fun onSuccess() {
                    helper.dismiss()
                    userApiCallback.onSuccess()
                }

                override fun onFailed() {
                    helper.dismiss()
                    userApiCallback.onFailed()
                }
            })
        }
    }

    internal fun getThirdPartyOperationResultLiveData(): NoStickyLiveData<Boolean> {
        return thirdPartyOperationResultLiveData
    }
}
