package com.ixriza.sdk.user.base.http

/**
 * What a screen shows of a request: Begin when it starts, then Success with its data or Error
 * with the failure and the message to show ("" for none).
 */
sealed class ViewResult<out T> {
    class Begin<out T> : ViewResult<T>()
    class Success<out T>(val data: T?) : ViewResult<T>()
    class Error<out T>(val exception: Throwable?, val errorMsg: String = "") : ViewResult<T>()
}
