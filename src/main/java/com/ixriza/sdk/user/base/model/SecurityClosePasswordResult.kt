package com.ixriza.sdk.user.base.model

/** Closing the security password posts its steps as a modify does. */
typealias SecurityClosePasswordResult = SecurityModifyPasswordResult
