/*
 * Start, completion, success and verification flags for a password check, plus an optional
 * fragment source string.
 */
package com.ixriza.sdk.user.base.model

data class SecurityVerifyPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false,
    val verifySuccess: Boolean = false,
    val fragmentSource: String? = null
)
