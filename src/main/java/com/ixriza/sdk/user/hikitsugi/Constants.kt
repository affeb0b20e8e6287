/*
 * Groups shared string constants, one key and four tags, each value prefixed with hikitsugi_.
 */
package com.ixriza.sdk.user.hikitsugi

object Constants {

    const val KEY_OPEN_SCENES = "hikitsugi_open_scenes"

    const val TAG_LOGIN = "hikitsugi_login"

    const val TAG_REGISTER = "hikitsugi_register"

    const val TAG_SET_PWD = "hikitsugi_set_pwd"

    const val TAG_MANAGE = "hikitsugi_manage"
}
