package com.ixriza.sdk.user.base.model

/**
 * One step of the request, as the view model posts it (isLoading, isSuccess, isComplete); screens
 * read isStart, isSuccess and isCompleted.
 */
data class SecurityClosePasswordResult(
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
    val isComplete: Boolean = false
) {
    val isStart: Boolean get() = isLoading
    val isCompleted: Boolean get() = isComplete
}
