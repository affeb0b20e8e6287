package com.ixriza.sdk.user.base.model

/**
 * One step of the request, as the view model posts it: isPrepare when it starts, isFinished when
 * it succeeds, showDialog when it is over (the progress shown until then is taken down). Screens
 * read them as isStart, isSuccess and isCompleted.
 */
data class EmailResetPasswordResult(
    val isPrepare: Boolean = false,
    val isFinished: Boolean = false,
    val showDialog: Boolean = false
) {
    val isStart: Boolean get() = isPrepare
    val isSuccess: Boolean get() = isFinished
    val isCompleted: Boolean get() = showDialog
}
