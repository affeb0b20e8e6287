/*
 * Maps the platform names listed in the SDK config's ucLoginType to fixed display metadata:
 * string, icon, background and text-color resources for each known platform. The list is built
 * once, on first access, and cached, so config changes after that are not seen by the list-based
 * queries. Third-party lists are re-sorted into the fixed declaration order of the table, whatever
 * order the config uses. The email and third-party presence checks read the raw config instead, so
 * they also count names that have no table entry.
 */
package com.ixriza.sdk.user.base

import com.ixriza.sdk.core.config.SDKConfigManager
import com.ixriza.sdk.user.base.model.LoginTypeInfo

/**
 * Singleton, so the cached list below is shared by every caller in the process.
 */
object LoginTypeMananger {

    // Login type infos of the platforms listed in SDKConfig.ucLoginType
    private val loginTypeInfoList by lazy {
        // The lazy delegate is needed because loginTypeOrder is declared further down: an eager
        // initializer would run before that map exists. mapNotNull drops config names that have no
        // entry, and otherwise keeps the config order, duplicates included.
        SDKConfigManager.getSDKConfig().ucLoginType?.mapNotNull { loginType ->
            loginTypeOrder[loginType]
        } ?: emptyList()
    }

    /**
     * * LoginType Order配置如下
     * 1. Email
     * 2. Facebook
     * 3. Google
     * 4. Twitter
     * 5. QQ
     * 6. WeChat
     * 7. Huawei
     * 8. Instagram
     * 9. GameCenter
     *
     */
    private val loginTypeOrder = mapOf(
        Pair(
            "email", LoginTypeInfo(
                1.0f,
                "email",
                bindTypeRes = R.string.sdk_uc_bind_btn_email,
                loginTypeRes = R.string.sdk_uc_login_btn_email,
                registerTypeRes = R.string.sdk_uc_reg_btn_email
            )
        ),
        Pair(
            "facebook", LoginTypeInfo(
                2.0f,
                "facebook",
                bindTypeRes = R.string.sdk_uc_bind_btn_fb,
                loginTypeRes = R.string.sdk_uc_login_btn_fb,
                registerTypeRes = R.string.sdk_uc_reg_btn_fb,
                thirdPartyIconRes = R.drawable.uc_icon_fb,
                verticalListIconRes = R.drawable.uc_icon_fb_white,
                verticalListBackGroundRes = R.drawable.uc_bind_facebook_button_bg_selector,
                verticalListTextColorRes = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
            )
        ),
        Pair(
            "google", LoginTypeInfo(
                3.0f,
                "google",
                bindTypeRes = R.string.sdk_uc_bind_btn_gg,
                loginTypeRes = R.string.sdk_uc_login_btn_gg,
                registerTypeRes = R.string.sdk_uc_reg_btn_gg,
                thirdPartyIconRes = R.drawable.uc_icon_gg,
                verticalListIconRes = R.drawable.uc_icon_gg
            )
        ),
        Pair(
            "twitter", LoginTypeInfo(
                4.0f,
                "twitter",
                bindTypeRes = R.string.sdk_uc_bind_btn_tw,
                loginTypeRes = R.string.sdk_uc_login_btn_tw,
                registerTypeRes = R.string.sdk_uc_reg_btn_tw,
                thirdPartyIconRes = R.drawable.uc_icon_twitter,
                verticalListIconRes = R.drawable.uc_icon_twitter
            )
        ),
        Pair(
            "qq", LoginTypeInfo(
                5.0f,
                "qq",
                bindTypeRes = R.string.sdk_uc_bind_btn_qq,
                loginTypeRes = R.string.sdk_uc_login_btn_qq,
                registerTypeRes = R.string.sdk_uc_reg_btn_qq,
                thirdPartyIconRes = R.drawable.uc_icon_qq,
                verticalListIconRes = R.drawable.uc_icon_qq
            )
        ),
        Pair(
            "wechat", LoginTypeInfo(
                6.0f,
                "wechat",
                bindTypeRes = R.string.sdk_uc_bind_btn_wx,
                loginTypeRes = R.string.sdk_uc_login_btn_wx,
                registerTypeRes = R.string.sdk_uc_reg_btn_wx,
                thirdPartyIconRes = R.drawable.uc_icon_wx,
                verticalListIconRes = R.drawable.uc_icon_wx_white,
                verticalListBackGroundRes = R.drawable.uc_bind_wechat_button_bg_selector,
                verticalListTextColorRes = R.color.uc_bind_thirdparty_vertical_list_item_facebook_text_selector
            )
        ),
        Pair(
            "huawei", LoginTypeInfo(
                7.0f,
                "huawei",
                bindTypeRes = R.string.sdk_uc_bind_btn_hw,
                loginTypeRes = R.string.sdk_uc_login_btn_hw,
                registerTypeRes = R.string.sdk_uc_reg_btn_hw,
                thirdPartyIconRes = R.drawable.uc_icon_hw,
                verticalListIconRes = R.drawable.uc_icon_hw
            )
        ),
        Pair(
            "instagram", LoginTypeInfo(
                8.0f,
                "instagram",
                bindTypeRes = R.string.sdk_uc_bind_btn_ins,
                loginTypeRes = R.string.sdk_uc_login_btn_ins,
                registerTypeRes = R.string.sdk_uc_reg_btn_ins
            )
        ),
        Pair(
            "gamecenter", LoginTypeInfo(
                9.0f,
                "gamecenter",
                bindTypeRes = R.string.sdk_uc_bind_btn_gc,
                loginTypeRes = R.string.sdk_uc_login_btn_gc,
                registerTypeRes = R.string.sdk_uc_reg_btn_gc,
                thirdPartyIconRes = R.drawable.uc_icon_gc,
                verticalListIconRes = R.drawable.uc_icon_gc
            )
        )
    )


    /**
     * get all integrated third partes.Comparator order by loginTypeOrder
     *
     * return [List] the all integrated third partes
     */
    fun getIntegratedThirdParties(): List<LoginTypeInfo> {
        // mapOf keeps insertion order, so a key's index is its table position. Config
        // ["google","facebook","email"] gives [google, facebook, email], then [google, facebook]
        // after filtering; indices 2 and 1 sort it to [facebook, google].
        return getIntegratedLoginTypeInfoList().filter {
            it.platform != "email"
        }
            .sortedBy { loginTypeOrder.keys.indexOf(it.platform) }
    }

    /**
     * check email is integrated or not
     *
     */
    fun hasEmailIntegrated(): Boolean {

        // Checks the raw config rather than the cached list, so a null ucLoginType gives false and
        // any entry exactly equal to "email" gives true.
        SDKConfigManager.getSDKConfig().ucLoginType?.find { loginType ->
            loginType == "email"
        }?.let {
            return true
        }
        return false
    }

    /**
     * check third party is integrated or not
     *
     */
    fun hasThirdPartyIntegrated(): Boolean {
        var hasThirdPartyIntegrated = false
        // Any entry other than "email" counts, even a name with no table entry. This can be true
        // while getIntegratedThirdParties returns an empty list.
        SDKConfigManager.getSDKConfig().ucLoginType?.filter { loginType ->
            loginType != "email"
        }?.let {
            if (it.isNotEmpty()) {
                hasThirdPartyIntegrated = true
            }
        }
        return hasThirdPartyIntegrated
    }

    /**
     * get integrated login type info by loginType platform name
     *
     * return [LoginTypeInfo]  null is not found
     */
    fun getIntegratedLoginTypeByName(loginType: String): LoginTypeInfo? {
        // Only platforms that are both configured and present in the table can match. Lookup is
        // case-sensitive, and the first match wins if the config repeats a name.
        return getIntegratedLoginTypeInfoList().firstOrNull {
            it.platform == loginType
        }
    }

    /**
     * get loginTypeInfoList In SDKConfig.ucLoginType
     */
    fun getIntegratedLoginTypeInfoList(): List<LoginTypeInfo> {
        // Returns the cached lazy list, in config order and still including email.
        return loginTypeInfoList
    }

}
