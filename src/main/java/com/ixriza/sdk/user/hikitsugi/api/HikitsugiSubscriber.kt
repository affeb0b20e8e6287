/*
 * Subscriber for hikitsugi requests that runs the base UserAccountSubscriber step first and then
 * forwards success, failure and completion to an optional UserApiActionCallback. When an account
 * is parsed, it stores the sgdid and, for a non-empty userId, the inherit code and token, in the
 * same way as HikitsugiHandler. showToast is passed unchanged to the base class.
 */
package com.ixriza.sdk.user.hikitsugi.api

import android.text.TextUtils

import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.http.UserAccountSubscriber
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager

open class HikitsugiSubscriber(private val userApiActionCallback: UserApiActionCallback? , showToast : Boolean = true) :
    UserAccountSubscriber(showToast) {

    override fun onSuccess(data: String?) {
        super.onSuccess(data)
        userApiActionCallback?.onSuccess()
    }

    override fun onFailed(e: Throwable?) {
        super.onFailed(e)
        userApiActionCallback?.onFailed()
    }

    override fun doOnComplete() {
        super.doOnComplete()
        userApiActionCallback?.onComplete()
    }

    override fun onParseAccountSuccess(accountInfo: AccountInfo) {
        HikitsugiManager.saveSgdid(accountInfo.sgdid)
        // Keep the inherit code and token of the returned user
        if (!TextUtils.isEmpty(accountInfo.userId)) {
            HikitsugiManager.saveCode(accountInfo.inheritcode, accountInfo.userId)
            HikitsugiManager.saveToken(accountInfo.inherittoken, accountInfo.userId)
        }
    }
}
