/*
 * Platforms register once under the name they report, and each login event given to the shared
 * instance is passed to every registered platform in turn, so each one decides whether the event
 * concerns it. The concurrent map lets a platform register while an event is being passed on
 * without a ConcurrentModificationException. The order in which platforms are told is not defined.
 */
package com.ixriza.sdk.user.base;

import android.content.Intent;

import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered login platforms, by name; each login event is handed to all of them.
 */
public class UserInstanceManager {
    private static final UserInstanceManager instance = new UserInstanceManager();
    private final Map<String, IUserInstance> userInstances = new ConcurrentHashMap<>();

    public static UserInstanceManager getInstance() {
        return instance;
    }

    /** A platform registered again replaces the one before. */
    public void registerUserInstance(IUserInstance userInstance) {
        // The key is getName() at registration time; ConcurrentHashMap rejects a null name with a
        // NullPointerException.
        userInstances.put(userInstance.getName(), userInstance);
    }

    public IUserInstance getUserInstance(String name) {
        // Null when no platform of that name is registered.
        return userInstances.get(name);
    }

    public void onBeforeLogin() {
        for (IUserInstance userInstance : userInstances.values()) {
            userInstance.onBeforeLogin();
        }
    }

    public void onRemoteLoginSuccess(AccountInfo accountInfo) {
        for (IUserInstance userInstance : userInstances.values()) {
            userInstance.onRemoteLoginSuccess(accountInfo);
        }
    }

    public void onRemoteLoginFailed() {
        for (IUserInstance userInstance : userInstances.values()) {
            userInstance.onRemoteLoginFailed();
        }
    }

    public void onRemoteVerifySessionIdFailed(String name) {
        for (IUserInstance userInstance : userInstances.values()) {
            userInstance.onRemoteVerifySessionIdFailed(name);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IUserInstance userInstance : userInstances.values()) {
            userInstance.onActivityResult(requestCode, resultCode, data);
        }
    }
}
