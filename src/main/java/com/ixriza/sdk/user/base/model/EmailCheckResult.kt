package com.ixriza.sdk.user.base.model

/**
 * The answer of checkEmail: the email has an account (passportcreated), has one in this game
 * (projectExisted), and needs a verify code to be used (validflag, cleared by a screen that skips
 * the code).
 */
data class EmailCheckResult(
    val passportcreated: Boolean,
    val projectExisted: Boolean,
    var validflag: Boolean
)
