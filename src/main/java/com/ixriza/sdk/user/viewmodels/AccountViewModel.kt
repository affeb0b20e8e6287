package com.ixriza.sdk.user.viewmodels

import androidx.lifecycle.ViewModel
import com.ixriza.sdk.user.base.AccountManager
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.base.util.NoStickyLiveData

/**
 * The logged-in account for the screens: accountInfo as AccountManager has it now, and
 * accountInfoLiveData with each account AccountManager changes to from then on.
 */
class AccountViewModel : ViewModel() {
    val accountInfoLiveData = NoStickyLiveData<AccountInfo?>()

    private val accountInfoChangedListener = AccountManager.OnAccountInfoChangedListener {
        accountInfoLiveData.postValue(it?.clone())
    }

    val accountInfo: AccountInfo?
        get() = AccountManager.getInstance().loginedAccount

    init {
        AccountManager.getInstance().registerAccountInfoChangedListener(accountInfoChangedListener)
    }

    override fun onCleared() {
        AccountManager.getInstance().unregisterAccountInfoChangedListener(accountInfoChangedListener)
    }
}
