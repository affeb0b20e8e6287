/*
 * Chooses slide animations for fragment transactions. Both creators first ask
 * isAddTransitAnimation whether the fragment's tag allows animation. They then map the open or
 * close transit and the enter flag to one of four horizontal or four vertical animation resources.
 * A disallowed tag, any other transit or a failed load gives null, which means no custom
 * animation.
 */
package com.ixriza.sdk.user.base.util

import android.app.Activity
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.FragmentTransaction
import com.ixriza.sdk.component.util.LogUtil
import com.ixriza.sdk.user.base.R

object FragmentAnimationUtil {
    @JvmStatic
    fun createHorizontalTransitAnimation(
        activity: Activity,
        fragmentTag: String?,
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        if (isAddTransitAnimation(activity, fragmentTag)) {
            try {
                // For TRANSIT_FRAGMENT_OPEN, the entering fragment slides in from the right and
                // the fragment it covers slides out to the left. Close reverses both directions.
                if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_horizontal_in_from_right
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_horizontal_out_to_left
                        )
                    }
                } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_horizontal_in_from_left
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_horizontal_out_to_right
                        )
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        return null
    }

    @JvmStatic
    fun createVerticalTransitAnimation(
        activity: Activity,
        fragmentTag: String?,
        transit: Int,
        enter: Boolean,
        nextAnim: Int
    ): Animation? {
        if (isAddTransitAnimation(activity, fragmentTag)) {
            try {
                // Same mapping on the vertical axis. Opening enters from the bottom and pushes the
                // old fragment out the top. Closing brings the old one back from the top while the
                // closing one leaves downward.
                if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_vertical_in_from_bottom
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_open_vertical_out_to_top
                        )
                    }
                } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                    if (enter) {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_vertical_in_from_top
                        )
                    } else {
                        return AnimationUtils.loadAnimation(
                            activity,
                            R.anim.uc_close_vertical_out_to_bottom
                        )
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(Log.getStackTraceString(e))
            }
        }
        return null
    }

    @JvmStatic
    fun isAddTransitAnimation(
        activity: Activity,
        fragmentTag: String?
    ): Boolean {
        // The usercenter tag always animates, and verify_security_pwd and login_dialog never do.
        // Every other tag, including null, animates only when activity.isLandscape() is false. For
        // example, an unknown tag in landscape returns false.
        return when (fragmentTag) {
            "usercenter" -> {
                true
            }
            "verify_security_pwd", "login_dialog" -> {
                false
            }
            else -> {
                !activity.isLandscape()
            }
        }
    }
}
