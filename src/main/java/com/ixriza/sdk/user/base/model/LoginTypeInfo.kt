package com.ixriza.sdk.user.base.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.ixriza.sdk.user.base.R

/**
 * One login platform as the screens show it: its texts for login, bind and register, its icon
 * (iconRes), the icon on a vertical list row (unBindIconRes) and that row's background and text
 * colour. Platforms without their own row look take the plain ones.
 */
data class LoginTypeInfo(
    val order: Float,
    val platform: String,
    @StringRes val bindTypeRes: Int,
    @StringRes val loginTypeRes: Int,
    @StringRes val registerTypeRes: Int,
    @DrawableRes val thirdPartyIconRes: Int = 0,
    @DrawableRes val verticalListIconRes: Int = 0,
    @DrawableRes val verticalListBackGroundRes: Int = R.drawable.uc_bind_default_button_bg_selector,
    @ColorRes val verticalListTextColorRes: Int = R.color.uc_text_selector
) {
    val isEmail: Boolean get() = platform == "email"
    val isThirdParty: Boolean get() = !isEmail
    val iconRes: Int get() = thirdPartyIconRes
    val unBindIconRes: Int get() = verticalListIconRes
    val loginTextRes: Int get() = loginTypeRes
    val bindTextRes: Int get() = bindTypeRes
    val registerTextRes: Int get() = registerTypeRes
    val normalBackground: Int get() = verticalListBackGroundRes
    val normalTextColor: Int get() = verticalListTextColorRes
}
