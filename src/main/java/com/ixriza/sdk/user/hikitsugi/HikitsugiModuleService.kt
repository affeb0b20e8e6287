/*
 * Sets up the hikitsugi module once an activity and config are available. It initialises
 * HikitsugiManager, registers it with the shared user instance manager, and maps four route names
 * to the hikitsugi fragments so RouteUtil can open them by name. The context-only init is empty,
 * so all setup waits for initModule.
 */
package com.ixriza.sdk.user.hikitsugi

import android.app.Activity
import android.content.Context

import com.ixriza.sdk.core.IModuleService
import com.ixriza.sdk.core.config.SDKConfig
import com.ixriza.sdk.user.base.UserInstanceManager
import com.ixriza.sdk.user.base.util.RouteUtil
import com.ixriza.sdk.user.hikitsugi.ui.HikitsugiLoginFragment
import com.ixriza.sdk.user.hikitsugi.ui.HikitsugiMangeFragment
import com.ixriza.sdk.user.hikitsugi.ui.HikitsugiRegisterFragment
import com.ixriza.sdk.user.hikitsugi.ui.HikitsugiSetPasswordFragment

class HikitsugiModuleService : IModuleService {
    override fun init(context: Context) {

    }


    override fun initModule(activity: Activity,config: SDKConfig) {
        // The application context is passed instead of the activity, so the manager is not tied to
        // this activity's lifetime.
        HikitsugiManager.init(activity.applicationContext)
        UserInstanceManager.getInstance().registerUserInstance(HikitsugiManager)
        // Route names used to open the hikitsugi pages
        RouteUtil.registerRoute("hikitsugi_register", HikitsugiRegisterFragment::class.java)
        RouteUtil.registerRoute("hikitsugi_manage", HikitsugiMangeFragment::class.java)
        RouteUtil.registerRoute("hikitsugi_login", HikitsugiLoginFragment::class.java)
        RouteUtil.registerRoute("hikitsugi_set_pwd", HikitsugiSetPasswordFragment::class.java)
    }


}
