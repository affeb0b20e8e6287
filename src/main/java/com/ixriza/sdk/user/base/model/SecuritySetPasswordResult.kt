/*
 * Flags for a set-password operation's start, completion and success, all false by default.
 */
package com.ixriza.sdk.user.base.model

data class SecuritySetPasswordResult(
    val isStart: Boolean = false,
    val isCompleted: Boolean = false,
    val isSuccess: Boolean = false
)
