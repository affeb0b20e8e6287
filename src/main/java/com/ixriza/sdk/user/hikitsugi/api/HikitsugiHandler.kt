/*
 * Result handler for hikitsugi requests. When the base handler supplies account info, it stores
 * the sgdid in HikitsugiManager and, for a user with an id, that user's inherit code and token.
 */
package com.ixriza.sdk.user.hikitsugi.api

import android.text.TextUtils

import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.user.base.http.UserAccountResultHandler
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager

import io.reactivex.Observable

open class HikitsugiHandler(observable: Observable<SdkHttpResult>) :
    UserAccountResultHandler(observable) {

    override fun handleWithAccount(accountInfo: AccountInfo?) {
        // Runs even when accountInfo is null, in which case a null sgdid is saved.
        HikitsugiManager.saveSgdid(accountInfo?.sgdid)
        // Keep the inherit code and token of the returned user
        if (!TextUtils.isEmpty(accountInfo?.userId)) {
            // TextUtils.isEmpty treats null as empty, so accountInfo is non-null here and the !!
            // cannot throw.
            HikitsugiManager.saveCode(accountInfo!!.inheritcode, accountInfo.userId)
            HikitsugiManager.saveToken(accountInfo.inherittoken, accountInfo.userId)
        }
    }
}
