/*
 * Sends business events about security-code actions through ReportProvider.reportBusinessData.
 * Each public log method starts from a fresh base map of creation time, OS, game player id, server
 * id and language, adds its own fields, and posts the map under a fixed event name. One lazily
 * created instance, kept in a volatile field, serves every caller.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.component.util.DeviceUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.core.provider.ReportProvider;

import java.util.HashMap;
import java.util.Map;

public class UserEventReportManager {

    /**
     * Source values for logSecurityCodeClick, naming where the security-code action was started.
     */
    public static final String SOURCE_BIND_ACCOUNT = "bindAccount";
    public static final String SOURCE_ACCOUNT = "account";
    public static final String SOURCE_SECURITY_CODE_VERIFY = "securitycodeVerify";

    public static final String TYPE_SECURITY_CODE_CLICK_OPEN = "open";
    public static final String TYPE_SECURITY_CODE_CLICK_CLOSE = "close";

    /**
     * Named result codes for the security-code events; the log methods themselves accept any int.
     */
    public static final int RESULT_PASSWORD_OUT_OF_RANGE = 1;
    public static final int RESULT_PASSWORD_NOT_MATCH = 2;


    /**
     * volatile makes the double-checked locking in getInstance safe, because a thread never sees a
     * reference to a partly built instance.
     */
    private static volatile UserEventReportManager userEventReportManager;

    private UserEventReportManager() {

    }

    public static UserEventReportManager getInstance() {
        // The first null check avoids locking after creation; the second, inside the lock, stops
        // two racing threads from each creating an instance.
        if (userEventReportManager == null) {
            synchronized (UserEventReportManager.class) {
                if (userEventReportManager == null) {
                    userEventReportManager = new UserEventReportManager();
                }
            }
        }
        return userEventReportManager;
    }


    /**
     * A new map on every call keeps events from sharing or overwriting each other's fields.
     */
    private Map<String, Object> getBaseRequestMap() {
        Map<String, Object> map = new HashMap<>();
        // Milliseconds divided by 1000 give whole seconds, with the remainder dropped: 1234567 ms
        // becomes 1234.
        int time = (int) (System.currentTimeMillis() / 1000L);
        map.put("createTime", time);
        map.put("platform", DeviceUtil.getOS());
        // These values are read from IxriZaCore each time, so an event records the player, server
        // and language current when it is logged.
        map.put("userId", IxriZaCore.getGamePlayerId());
        map.put("serverId", IxriZaCore.getGameServerId());
        map.put("lang", IxriZaCore.getGameLanguageStr());
        return map;
    }

    private void logEvent(String eventName, Map<String, Object> data) {
        ReportProvider.reportBusinessData(eventName, data);
    }

    //Whether the user clicked the button to activate the secure password to verify the occasions
    //open 开启 close 关闭
    public void logSecurityCodeClick(String source, String type) {
        // source and type are put after the base fields, so they are added on top of them.
        Map<String, Object> map = getBaseRequestMap();
        map.put("source", source);
        map.put("type", type);
        logEvent("securitycodeClick", map);
    }

    //Set security code by client
    public void logSecurityCodeSetByClient(int result) {
        Map<String, Object> map = getBaseRequestMap();
        map.put("result", result);
        logEvent("securitycodeSetByClient", map);
    }

    /**
     * Like the other result events, this adds one result field to the base map and sends it under
     * its own event name.
     */
    public void logSecurityCodeVerifyByClient(int result) {
        Map<String, Object> map = getBaseRequestMap();
        map.put("result", result);
        logEvent("securitycodeVerifyByClient", map);
    }

    public void logSecurityCodeModifyByClient(int result) {
        Map<String, Object> map = getBaseRequestMap();
        map.put("result", result);
        logEvent("securitycodeModifyByClient", map);
    }

    public void logSecurityCodeCloseByClient(int result) {
        Map<String, Object> map = getBaseRequestMap();
        map.put("result", result);
        logEvent("securitycodeCloseByCodeByClient", map);
    }

    public void logSecurityCodeCloseByMailByClient(int result) {
        Map<String, Object> map = getBaseRequestMap();
        map.put("result", result);
        logEvent("securitycodeCloseByMailByClient", map);
    }


}
