/*
 * Defines six string constants that label per-platform configuration errors; the class holds no
 * state or behaviour, so callers only read these values.
 */
package com.ixriza.sdk.user;

public class ReportConstants {

    /** 未添加facebook的jar或商务设置错误 */
    public static final String FACEBOOK_CONFIG_ERROR = "FacebookConfigError";
    /** 未添加Twitter的jar或商务设置错误 */
    public static final String TWITTER_CONFIG_ERROR = "TwitterConfigError";
    /** 未添加Wechat的jar或商务设置错误 */
    public static final String WECHAT_CONFIG_ERROR = "WechatConfigError";
    /** 未添加Google的jar或商务设置错误 */
    public static final String GOOGLE_CONFIG_ERROR = "GoogleConfigError";
    /** 未添加Huawei的jar或商务设置错误 */
    public static final String HUAWEI_CONFIG_ERROR = "HuaweiConfigError";
    /** 未添加QQ的jar或商务设置错误 */
    public static final String QQ_CONFIG_ERROR = "QQConfigError";
}
