/*
 * Base ViewModel that gives subclasses a shared UserApiActionCallback and a shortcut that reads
 * the logged-in account from the AccountManager instance.
 */
package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel

import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.UserApiActionCallback
import com.ixriza.sdk.user.base.model.AccountInfo

abstract class BaseUCViewModel : ViewModel() {

    protected val userApiCallback = object : UserApiActionCallback() {
        override fun onSuccess() {
            super.onSuccess()
        }
    }

    fun getAccountInfo(): AccountInfo? = AccountManager.getInstance().loginedAccount
}
