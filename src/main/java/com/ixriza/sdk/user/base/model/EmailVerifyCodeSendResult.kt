package com.ixriza.sdk.user.base.model

/**
 * One step of sending a verify code: isPrepare when it starts, isFinished (or isSuccess) when the
 * code is sent, showDialog when it is over. Screens read isStart, isSuccess and isCompleted.
 */
data class EmailVerifyCodeSendResult(
    val isPrepare: Boolean = false,
    val isFinished: Boolean = false,
    val showDialog: Boolean = false,
    val isSuccess: Boolean = isFinished
) {
    val isStart: Boolean get() = isPrepare
    val isCompleted: Boolean get() = showDialog
}
