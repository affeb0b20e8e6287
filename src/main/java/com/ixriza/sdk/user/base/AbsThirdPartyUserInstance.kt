/*
 * Declares the contract for third-party account providers, which register, log in or bind a user
 * from an Activity and report through a callback.
 */
package com.ixriza.sdk.user.base

import android.app.Activity

abstract class AbsThirdPartyUserInstance : AbstractUserInstance() {

    abstract fun register(activity: Activity, userApiActionCallback: UserApiActionCallback)

    abstract fun login(activity: Activity, userApiActionCallback: UserApiActionCallback)

    /**
     * Callers that omit userId pass an empty string, while showFailedToast and the callback must
     * always be given.
     */
    abstract fun bind(activity: Activity, userId: String = "", showFailedToast: Boolean, userApiActionCallback: UserApiActionCallback)

}
