/*
 * Module entry point that sets up Google sign-in from the SDK configuration. initModule needs a
 * google section with a non-empty googlePlayClientId. When it has one, it gives the id to the
 * GoogleManager singleton, registers that singleton with UserInstanceManager, and then wraps
 * Google's internal message handler. Otherwise it logs a fatal config error and throws
 * IllegalArgumentException, which halts module setup. The wrapper, HandlerProxy, forwards each
 * message to the original handler and reports any Exception instead of letting it propagate.
 */
package com.ixriza.sdk.user.google;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.LogUtil;
import com.ixriza.sdk.core.IModuleService;
import com.ixriza.sdk.core.config.SDKConfig;
import com.ixriza.sdk.user.base.UserInstanceManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UserGoogleModuleService implements IModuleService {
    @Override
    public void init(Context context) {
    }

    @Override
    public void initModule(Activity activity, SDKConfig config) {
        // A missing google section and an empty client id both take the else branch.
        final SDKConfig.GoogleConfig google = config.google;
        if (google != null && !TextUtils.isEmpty(google.googlePlayClientId)) {
            GoogleManager googleManager = GoogleManager.getInstance();
            googleManager.setClientId(google.googlePlayClientId);
            UserInstanceManager.getInstance().registerUserInstance(googleManager);
            // The hook runs only after registration, so a failed hook still leaves Google login
            // registered.
            hook(activity);
        } else {
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("where", "UserGoogleModuleService|initModule");
                map.put("what", "配置文件内容异常，google节点错误");
                // Wrapped in try/catch so a logging failure cannot replace the
                // IllegalArgumentException thrown next.
                IxriZaLogger.logFatal(null, map, "GoogleConfigError", "");
            } catch (Throwable e1) {
                LogUtil.e(Log.getStackTraceString(e1));
            }
            throw new IllegalArgumentException("请检查onemt-sdk-config.json配置文件的google内容是否正确！");
        }
    }

    // Swaps GoogleApiManager's internal handler for a proxy that catches dispatch exceptions
    private void hook(Activity activity) {
        try {
            GoogleApiManager manager = GoogleApiManager.zab(activity.getApplicationContext());
            // Depends on a private field named "handler"; if the lookup or the cast fails, the
            // catch below logs it and Google keeps its original handler.
            Field handlerField = GoogleApiManager.class.getDeclaredField("handler");
            handlerField.setAccessible(true);
            Handler delegate = ((Handler) handlerField.get(manager));
            HandlerProxy proxy = new HandlerProxy();
            proxy.setDelegate(delegate);
            // From here on, code that reads the field gets the proxy, which dispatches each
            // message by calling the original handler's dispatchMessage.
            handlerField.set(manager, proxy);
        } catch (Throwable e) {
            LogUtil.e(Log.getStackTraceString(e));
            IxriZaLogger.logError(e);
        }
    }

    private static class HandlerProxy extends Handler {
        /**
         * Null until setDelegate; hook sets it right after constructing the proxy.
         */
        private Handler delegate;

        void setDelegate(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // Logs at error level for every message, not just failing ones.
                LogUtil.e("Google--->dispatchMessage by proxy");
                delegate.dispatchMessage(msg);
            } catch (Exception e) {
                reportDispatchError(e);
                LogUtil.e(Log.getStackTraceString(e));
            }
        }

        private void reportDispatchError(Exception e) {
            try {
                Map<String, String> map = new HashMap<>();
                // The version is -1 if checkPlayServices has not run yet.
                map.put("where", "GoogleApi|HandlerProxy" + ", version:" + GooglePlayServicesHelper.clientVersion);
                map.put("exception", Log.getStackTraceString(e));
                IxriZaLogger.logError(e, map);
            } catch (Throwable e1) {
                LogUtil.e(Log.getStackTraceString(e1));
            }
        }
    }
}
