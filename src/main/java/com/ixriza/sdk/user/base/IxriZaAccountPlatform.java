/*
 * Integer codes naming account platforms, declared as constants inside an annotation type.
 */
package com.ixriza.sdk.user.base;

public @interface IxriZaAccountPlatform {
    int EMAIL = 0;
    int FACEBOOK = 1;
    int GOOGLE = 2;
    int HUAWEI = 3;
    int QQ = 4;
    int WECHAT = 5;
    int TWITTER = 6;
    int HIKITSUGI = 7;
}
