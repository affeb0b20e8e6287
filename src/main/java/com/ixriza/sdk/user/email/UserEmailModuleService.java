/*
 * Nothing is set up at init; initModule registers the EmailManager singleton with
 * UserInstanceManager.
 */
package com.ixriza.sdk.user.email;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

/**
 * The email module: EmailManager becomes the "email" platform the screens reach.
 */
public class UserEmailModuleService implements IModuleService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // Runs on each initModule call, with the same instance.
        UserInstanceManager.getInstance().registerUserInstance(EmailManager.getInstance());
    }
}
