/*
 * Looks up the account module's service through ARouterUtil on every call and reads the user or
 * session id from it.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.service.provider.ARouterUtil;
import com.ixriza.sdk.service.provider.AccountProviderService;

/**
 * The logged-in account, as the account module provides it; "" without that module.
 */
public class AccountProvider {

    public static String getUserId() {
        AccountProviderService service = ARouterUtil.navigation(AccountProviderService.class);
        // When the service is found, its value is passed back unchanged.
        return service == null ? "" : service.getUserId();
    }

    public static String getSessionId() {
        AccountProviderService service = ARouterUtil.navigation(AccountProviderService.class);
        return service == null ? "" : service.getSessionId();
    }
}
