/*
 * Implements AccountProviderService by delegating to the AccountManager singleton. Session and
 * user id calls pass straight through, and the account map prefers the in-memory account, falls
 * back to the stored one, and yields null when neither exists or conversion throws a
 * JsonParseException.
 */
package com.ixriza.sdk.user.base;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.ixriza.sdk.service.provider.AccountProviderService;
import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.Map;

public class AccountProviderServiceImpl implements AccountProviderService {
    /**
     * Nothing to set up: AccountManager creates its own preferences on first use.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public String getSessionId() {
        return AccountManager.getInstance().getSessionId();
    }

    @Override
    public String getUserId() {
        return AccountManager.getInstance().getUserId();
    }

    @Override
    public Map<String, Object> getLoginAccountInfoMap() {
        // The in-memory clone is tried first; the stored JSON is parsed only when nobody is signed
        // in, so a stale stored account can still be returned.
        AccountInfo account = AccountManager.getInstance().getLoginedAccount();
        if (account == null) {
            account = AccountManager.getInstance().getAccountFromSp();
        }
        try {
            if (account != null) {
                return AccountInfo.parseAccountInfoToMap(account);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
