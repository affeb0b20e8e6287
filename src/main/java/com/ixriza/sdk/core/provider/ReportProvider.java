/*
 * Builds event data and passes it, with an event name, to IxriZaLogger.logInfo. Login and register
 * both send only the current user id.
 */
package com.ixriza.sdk.core.provider;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's business events (login, register, security codes, ...), sent through the logger's
 * report endpoint.
 */
public class ReportProvider {

    public static void reportLogin() {
        reportBusinessData("login", userData());
    }

    public static void reportRegister() {
        reportBusinessData("register", userData());
    }

    public static void reportBusinessData(String eventName, Map<String, Object> data) {
        IxriZaLogger.logInfo(eventName, data);
    }

    private static Map<String, Object> userData() {
        Map<String, Object> data = new HashMap<>();
        // userId is "" when the account module is absent, since AccountProvider returns "" then.
        data.put("userId", AccountProvider.getUserId());
        return data;
    }
}
