/*
 * Result type that request handlers return instead of throwing: either parsed data or an error
 * with an optional cause and a message.
 */
package com.ixriza.sdk.user.base.http

sealed class HttpResult<out T> {
    class Success<out T> (val data: T): HttpResult<T>()
    class Error<out T>(val exception: Throwable? = null, val errorMsg: String = ""): HttpResult<T>()
}
