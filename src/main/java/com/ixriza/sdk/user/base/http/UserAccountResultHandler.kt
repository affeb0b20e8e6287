/*
 * Parses a successful response into an AccountInfo and merges it into the locally stored account.
 * For a normal user with a user id, it then starts a security-password status fetch. Subclasses
 * get the merged account through handleWithAccount before the Success is returned.
 */
package com.ixriza.sdk.user.base.http

import android.text.TextUtils

import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.securitypwd.SecurityPwdManager

import io.reactivex.Observable

open class UserAccountResultHandler(
    observable: Observable<SdkHttpResult>,
) : SdkHttpResultHandler<AccountInfo>(observable) {
    override fun onSuccess(rspData: String): HttpResult.Success<AccountInfo> {
        // A null parse throws, which the base handler turns into the "LocalError" result.
        val serverReturnAccount = AccountInfo.parseAccountInfo(rspData)
            ?: throw Exception("Server returned account info is null.")

        val accountInfo = updateAccount(serverReturnAccount)
        // The check uses the merged local account, not the raw server copy, so merged fields
        // decide whether the fetch starts.
        if (accountInfo != null && accountInfo.isNormalUser && !TextUtils.isEmpty(accountInfo.userId)) {
            SecurityPwdManager.getInstance().fetchSecurityPwdStatusFromServer()
        }
        handleWithAccount(accountInfo)
        return HttpResult.Success(accountInfo)
    }

    /**
     * Update local account info
     */
    protected open fun updateAccount(serverReturnAccount: AccountInfo) =
        AccountManager.getInstance().updateAccount(serverReturnAccount)

    /**
     * For subclass handle the updated account
     */
    protected open fun handleWithAccount(accountInfo: AccountInfo?) {

    }
}
