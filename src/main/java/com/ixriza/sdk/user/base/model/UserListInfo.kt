package com.ixriza.sdk.user.base.model

/**
 * An email account logged in on this device (name is its email), as the email list keeps it.
 */
data class UserListInfo(val name: String?, val userId: String?)
