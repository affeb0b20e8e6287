package com.ixriza.sdk.user.base.model

/** A password reset posts its steps as a modify does. */
typealias EmailResetPasswordResult = EmailModifyPasswordResult
