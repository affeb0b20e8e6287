/*
 * Base for email screens: in setup it subscribes to four emailViewModel LiveData streams tied to
 * this fragment's lifecycle and forwards them to hooks that do nothing by default. Subclasses that
 * override setup must call super to keep these subscriptions.
 */
package com.ixriza.sdk.user.ui

import androidx.lifecycle.Observer
import com.ixriza.sdk.user.base.model.EmailCheckResult
import com.ixriza.sdk.user.base.util.finish

abstract class BaseEmailFragment : BaseUCFragment() {
    override fun setup() {
        emailViewModel.emailCheckLiveData.observe(this, Observer {
            onEmailCheckResult(it)
        })

        emailViewModel.emailBindLiveData.observe(this, emailBindObserver)

        emailViewModel.emailOperationResultLiveData.observe(this, emailOperationObserver)

        emailViewModel.emailSendVerifyCodeLiveData.observe(this, Observer {
            // Only a true result reaches onVerifyCodeSent; a false one is dropped.
            if (it) {
                onVerifyCodeSent()
            }
        })
    }

    protected open fun onVerifyCodeSent() {

    }

    protected open fun onEmailOperationResult(result: Int) {

    }

    protected open fun onEmailCheckResult(emailCheckResult: EmailCheckResult) {

    }

    private val emailBindObserver: Observer<Boolean> = Observer {
        // A successful bind closes the screen; a false result is ignored.
        if (!it) return@Observer

        finish()
    }

    private val emailOperationObserver: Observer<Int> = Observer {
        onEmailOperationResult(it)
    }
}
