/*
 * Runs the account hand-over requests of HikitsugiManager off the main thread and reports each
 * outcome to the UI through one LiveData per operation. Most methods first set a Begin state
 * synchronously, then launch a coroutine in viewModelScope on the ThreadPool IO dispatcher. When
 * the request returns, they post Success or Error, mapped from the HttpResult. Work is tied to
 * viewModelScope, so pending requests are cancelled when the ViewModel is cleared.
 */
package com.ixriza.sdk.user.hikitsugi.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.core.util.ThreadPool
import com.ixriza.sdk.user.base.http.HttpResult
import com.ixriza.sdk.user.base.http.ViewResult
import com.ixriza.sdk.user.base.model.AccountInfo
import com.ixriza.sdk.user.hikitsugi.HikitsugiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

class HikitsugiViewModel : ViewModel() {
    /**
     * Created lazily on first access, so observers and the methods below share one instance; it
     * holds Begin, then the code string or an Error.
     */
    val fetchCodeLiveData by lazy { MutableLiveData<ViewResult<String>>() }

    val setPasswordLiveData by lazy { MutableLiveData<ViewResult<AccountInfo>>() }

    val manuallyRegisterLiveData by lazy { MutableLiveData<ViewResult<AccountInfo>>() }

    val manuallyLoginLiveData by lazy { MutableLiveData<ViewResult<AccountInfo>>() }

    fun checkToken() {
    }

    /**
     * Unlike the other requests, this posts no Begin state, so observers only see the final
     * Success or Error.
     */
    internal fun manuallyRegister(password: String?) {
        launchIO {
            when (val result = HikitsugiManager.manuallyRegister(password)) {
                is HttpResult.Success -> {
                    manuallyRegisterLiveData.postValue(ViewResult.Success(result.data))
                }
                is HttpResult.Error -> {
                    manuallyRegisterLiveData.postValue(ViewResult.Error(result.exception, result.errorMsg))
                }
            }
        }
    }

    internal fun manuallyLogin(inheritcode: String, password: String) {
        // Uses value rather than postValue, so Begin is delivered at once; LiveData requires this
        // call to come from the main thread.
        manuallyLoginLiveData.value = ViewResult.Begin()
        launchIO {
            when (val result = HikitsugiManager.manuallyLogin(inheritcode, password)) {
                is HttpResult.Success -> {
                    // postValue is required here because the coroutine runs on an IO thread, not
                    // the main thread.
                    manuallyLoginLiveData.postValue(ViewResult.Success(result.data))
                }
                is HttpResult.Error -> {
                    manuallyLoginLiveData.postValue(ViewResult.Error(result.exception, result.errorMsg))
                }
            }
        }
    }

    /**
     * Shared launcher for all four request methods: it runs block in viewModelScope on a
     * dispatcher built from ThreadPool's IO scheduler.
     */
    private fun launchIO(
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ) {
        viewModelScope.launch(ThreadPool.ioScheduler().asCoroutineDispatcher(), start, block)
    }

    internal fun fetchCode() {
        fetchCodeLiveData.value = ViewResult.Begin()
        launchIO {
            LogUtil.e("currentThread:" + Thread.currentThread().name)
            when (val result = HikitsugiManager.fetchCode()) {
                is HttpResult.Success -> {
                    // Passes on only the inheritcode field; if data is null, the Success carries
                    // null.
                    fetchCodeLiveData.postValue(ViewResult.Success(result.data?.inheritcode))
                }
                is HttpResult.Error -> {
                    // Only the exception is passed on, so observers get no errorMsg here, unlike
                    // the register and login paths.
                    fetchCodeLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }

    internal fun setPassword(inheritcode: String, password: String) {
        setPasswordLiveData.value = ViewResult.Begin()
        launchIO {
            when (val result = HikitsugiManager.setPassword(inheritcode, password)) {
                is HttpResult.Success -> {
                    setPasswordLiveData.postValue(ViewResult.Success(result.data))
                }
                is HttpResult.Error -> {
                    // As in fetchCode, only the exception reaches observers; the result's error
                    // message is dropped.
                    setPasswordLiveData.postValue(ViewResult.Error(result.exception))
                }
            }
        }
    }
}
