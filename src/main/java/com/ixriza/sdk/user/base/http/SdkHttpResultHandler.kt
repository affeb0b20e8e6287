/*
 * Turns a single server response from an Rx Observable into an HttpResult inside a coroutine. A
 * successful response has its payload URL-decoded and handed to the subclass's onSuccess. A
 * server-side failure or a parse failure is logged and wrapped as a BusinessError. Every error
 * goes through dispatchError, which picks the user-facing message through overridable hooks: a
 * network message for network exceptions, and the server or local message for business errors.
 */
package com.ixriza.sdk.user.base.http

import android.text.TextUtils
import android.util.Log

import com.ixriza.sdk.component.logger.IxriZaLogger
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore
import com.ixriza.sdk.core.http.model.SdkHttpResult
import com.ixriza.sdk.core.util.NetWorkUtil
import com.ixriza.sdk.user.base.R

import io.reactivex.Observable

import java.net.URLDecoder

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.rx2.awaitSingle

/**
 * Each execute call awaits the given observable again, so a cold observable issues a new request
 * every time.
 */
abstract class SdkHttpResultHandler<T>(private val observable: Observable<SdkHttpResult>) {

    private val UTF8 = "UTF-8"
    private val LOCAL_ERROR_MESSAGE = "rspdata decryption failure"

    /**
     * Every outcome is turned into an HttpResult; exceptions from the request, parsing or logging
     * never propagate. Only the caller's cancellation is rethrown.
     */
    suspend fun execute(): HttpResult<T> {
        return try {
            // Suspends until the first emission. An observable that completes empty throws here
            // and ends in the outer catch as an error result.
            val httpResult = observable.awaitSingle()
            try {
                if (httpResult.isSuccess) {
                    try {
                        val rspData = httpResult.rspData.toString()
                        val data = if (TextUtils.isEmpty(rspData)) {
                            ""
                        } else {
                            // A malformed percent-escape makes decode throw, which sends control
                            // to the same parse-failure branch as an exception from onSuccess.
                            URLDecoder.decode(rspData, UTF8)
                        }
                        // The Success built by the subclass becomes the return value of execute.
                        onSuccess(data)
                    } catch (e: Throwable) {
                        // Logging failures are swallowed, so a broken logger cannot stop the error
                        // result from being built.
                        try {
                            val map = HashMap<String, String>()
                            map["where"] = "SdkHttpResultObserver|doOnNext"
                            map["what"] = httpResult.toString()
                            map["exception"] = Log.getStackTraceString(e)
                            IxriZaLogger.logInfo("serverApiParseError", map)
                        } catch (throwable: Throwable) {
                            try {
                                throwable.printStackTrace()
                            } catch (e: Throwable) {
                                return dispatchError(e)
                            }
                        }
                        try {
                            val localErrorMsg =
                                IxriZaCore.getGameActivity().getString(R.string.sdk_failed_to_retrieve_data_tooltip)
                            // Parse failures reuse the BusinessError path with code "LocalError",
                            // so handleServerErrorMsg receives them like server errors.
                            dispatchError(BusinessError("LocalError", localErrorMsg))

                        } catch (e: Throwable) {
                            // Reached if the game activity or its string lookup throws, in which
                            // case that exception is what gets reported.
                            dispatchError(e)
                        }
                    }
                } else {
                    try {
                        val map = HashMap<String, String>()
                        map["where"] = "SdkHttpResultObserver|doOnNext"
                        map["what"] = httpResult.toString()
                        IxriZaLogger.logInfo("serverApiError", map)
                    } catch (throwable: Throwable) {
                        try {
                            throwable.printStackTrace()
                        } catch (e: Throwable) {
                            return dispatchError(e)
                        }
                    }
                    try {
                        val rtnCode = httpResult.rtnCode
                        val rtnMessage = httpResult.rtnMsg
                        // The server's own code and message become the error, with the message
                        // shown to the user by default.
                        dispatchError(BusinessError(rtnCode, rtnMessage))
                    } catch (e: Throwable) {
                        dispatchError(e)
                    }
                }
            } catch (e: Throwable) {
                dispatchError(e)
            }
        } catch (e: CancellationException) {
            // A cancelled caller stops here instead of handling an error.
            throw e
        } catch (e: Throwable) {
            dispatchError(e)
        }
    }

    /**
     * Message choice, traced: BusinessError("1001", "Token expired") with the default hooks gives
     * Error(e, "Token expired"). If a hook returns null or empty, the throwable's own message is
     * used, or "" when that is null too.
     */
    private fun dispatchError(throwable: Throwable?): HttpResult.Error<T> {
        try {
            if (throwable == null) {
                return HttpResult.Error()
            }
            var errMsg: String? = null
            if (NetWorkUtil.isNetworkException(throwable)) {
                errMsg = handleNetworkErrorMsg(throwable)
            } else {
                if (throwable is BusinessError) {
                    errMsg = handleServerErrorMsg(throwable.rtnCode, throwable.message)
                }
            }
            return if (TextUtils.isEmpty(errMsg)) {
                HttpResult.Error(
                    throwable, throwable.message ?: ""
                )
            } else {
                HttpResult.Error(
                    throwable, errMsg!!
                )
            }
        } catch (e: Throwable) {
            // A hook that throws is logged, and the result carries that new exception with an
            // empty message instead of the original one.
            IxriZaLogger.logError(e)
            return HttpResult.Error(e)
        }
    }


    protected open fun handleNetworkErrorMsg(throwable: Throwable): String? {
        // Default network message, a localized string taken from the game activity, so an activity
        // must be available.
        return IxriZaCore.getGameActivity().getString(R.string.sdk_internet_connection_error_tooltip)
    }

    protected open fun handleShowServerErrorToast(rtnCode: String, rtnMessage: String?) {
        ToastUtil.showToastShort(IxriZaCore.getApplicationContext(), rtnMessage);
    }

    /**
     * Default passes the server message through unchanged; subclasses can map rtnCode to their own
     * text.
     */
    protected open fun handleServerErrorMsg(rtnCode: String, rtnMessage: String?): String? {

        return rtnMessage
    }

    /**
     * Receives the decoded payload, or "" when it was empty. Throwing here turns the call into the
     * "LocalError" result.
     */
    protected abstract fun onSuccess(rspData: String): HttpResult.Success<T>

    protected open fun onFailed(e: Throwable) {

    }

    /**
     * Keeps the return code as a separate field, while the message is stored as the Throwable
     * message that dispatchError reads.
     */
    class BusinessError(var rtnCode: String, rtnMessage: String?) : Throwable(rtnMessage)
}
