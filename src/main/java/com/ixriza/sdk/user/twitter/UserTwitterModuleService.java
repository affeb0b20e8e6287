/*
 * Initialises the Twitter login module from SDK configuration: it checks the key pair, passes it
 * to TwitterManager and registers the manager as a user instance.
 */
package com.ixriza.sdk.user.twitter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

import java.util.HashMap;
import java.util.Map;

public class UserTwitterModuleService implements IModuleService {
    @Override
    public void initModule(Activity activity, SDKConfig config) {
        SDKConfig.TwitterConfig twitter = config.twitter;
        // A missing twitter section or an empty key or secret is logged as a fatal config error
        // and then thrown, so module startup fails instead of leaving Twitter unusable.
        if (twitter == null || TextUtils.isEmpty(twitter.consumerKey) || TextUtils.isEmpty(twitter.consumerSecret)) {
            try {
                Map<String, Object> map = new HashMap<>(4);
                map.put("where", "UserTwitterModuleService|initModule");
                map.put("what", "配置文件内容异常，twitter节点异常");
                IxriZaLogger.logFatal(null, map, "TwitterConfigError", "twitter配置错误");
            } catch (Throwable e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的twitter内容是否正确！");
        }
        TwitterManager manager = TwitterManager.getInstance();
        manager.initWithKeys(activity, twitter.consumerKey, twitter.consumerSecret);
        UserInstanceManager.getInstance().registerUserInstance(manager);
    }

    @Override
    public void init(Context context) {

    }

}
