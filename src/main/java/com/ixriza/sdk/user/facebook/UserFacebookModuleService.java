/*
 * Hooks the Facebook module into SDK startup: init does nothing, while initModule prepares
 * FacebookApi's CallbackManager and registers FacebookManager with UserInstanceManager so the
 * platform can be used.
 */
package com.ixriza.sdk.user.facebook;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

public class UserFacebookModuleService implements IModuleService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig sdkConfig) {
        FacebookApi.getInstance().initCallbackManager();
        UserInstanceManager.getInstance().registerUserInstance(FacebookManager.getInstance());
    }
}
