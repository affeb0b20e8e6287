/*
 * A pass-through activity that hands its "tag" and "extra" intent extras to RouteUtil.open. It
 * forwards any activity result by reflection to onActivityResult on
 * com.ixriza.sdk.entry.IxriZaAccount.
 */
package com.ixriza.sdk.user.ui

import android.content.Intent
import android.os.Bundle
import com.ixriza.sdk.core.widget.activity.BaseActivity
import com.ixriza.sdk.user.base.util.RouteUtil

class UCProxyActivity : BaseActivity() {
    override fun onCreateActivity(savedInstanceState: Bundle?) {
        // A missing "tag" extra becomes an empty string rather than null.
        RouteUtil.open(this, intent.getStringExtra("tag").orEmpty(),
                intent.getBundleExtra("extra"))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward the result to IxriZaAccount via reflection, if that class is present
        try {
            val ixriZaAccount = Class.forName("com.ixriza.sdk.entry.IxriZaAccount")
            // The Class object is passed as the receiver, which reflection ignores only for a
            // static method.
            ixriZaAccount.getMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java).invoke(ixriZaAccount, requestCode, resultCode, data)
        } catch (e: Throwable) {
            // Errors thrown inside the target method arrive wrapped as InvocationTargetException
            // and are only printed here.
            e.printStackTrace()
        }
    }

}
