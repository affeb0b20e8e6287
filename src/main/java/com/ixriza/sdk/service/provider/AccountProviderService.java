package com.ixriza.sdk.service.provider;

import android.content.Context;

import java.util.Map;

/**
 * The account module's answers for the other modules (found through ARouterUtil).
 */
public interface AccountProviderService {

    void init(Context context);

    String getSessionId();

    String getUserId();

    /** The logged-in (else the stored) account as a map; null when there is none. */
    Map<String, Object> getLoginAccountInfoMap();
}
