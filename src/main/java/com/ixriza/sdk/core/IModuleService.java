package com.ixriza.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.ixriza.sdk.core.config.SDKConfig;

/**
 * A module of the SDK. OneMTSDK finds every module of the build through
 * META-INF/services/com.ixriza.sdk.core.IModuleService and calls init, then initModule.
 */
public interface IModuleService {

    void init(Context context);

    void initModule(Activity activity, SDKConfig config);
}
