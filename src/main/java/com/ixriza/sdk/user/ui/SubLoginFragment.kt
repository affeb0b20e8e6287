/*
 * A LoginFragment that, in landscape, hides its header before the base setup and passes back
 * presses to an enclosing UserCenterFragment.
 */
package com.ixriza.sdk.user.ui

import com.ixriza.sdk.user.base.util.isLandscape

class SubLoginFragment : LoginFragment() {
    override fun setup() {
        if (isLandscape()) {
            hideHeader()
        }
        super.setup()
    }

    override fun handleBackPressed() {
        if (isLandscape()) {
            (parentFragment as? UserCenterFragment)?.handleBackPressed()
        } else {
            super.handleBackPressed()
        }
    }
}
