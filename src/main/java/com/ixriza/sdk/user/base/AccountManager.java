/*
 * Process-wide store of the signed-in account, kept in two places: an in-memory AccountInfo and a
 * JSON copy in the "SdkAccount" shared preferences. Reads of session id, name and user id prefer
 * memory and fall back to the stored JSON. updateAccount is the main write path: it replaces the
 * in-memory account, persists it, resets the v3 business-error flag and notifies registered
 * listeners. The same preferences file also holds the last login platform, the v3 error flag and
 * one channel record.
 */
package com.ixriza.sdk.user.base;

import android.text.TextUtils;

import com.ixriza.sdk.component.util.SharedPrefUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.identifier.IxriZaIdentifier;
import com.ixriza.sdk.user.base.model.AccountInfo;
import com.ixriza.sdk.user.base.model.ChannelInfo;
import com.ixriza.sdk.user.base.model.IxriZaUserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountManager {
    public static final String SP_NAME = "SdkAccount";
    public static final String SP_KEY_ACCOUNT_INFO = "AccountInfo";
    public static final String SP_KEY_CHANNEL = "ChanelInfo";
    public static final String SP_KEY_LAST_LOGIN_TYPE = "LastLoginType";
    public static String SP_KEY_V3_LOGIN_BUSINESS_ERROR = "V3LoginBusinessError";
    private SharedPrefUtil sharedPrefUtil;
    /**
     * Current account in memory, null when nobody is signed in; every method that reads or writes
     * it except getIxriZaUserInfo is synchronized on this manager.
     */
    private AccountInfo loginedAccount;

    /**
     * Called from updateAccount with the stored instance itself, not a clone, while the manager's
     * lock is held.
     */
    public interface OnAccountInfoChangedListener {
        public void onAccountInfoChanged(AccountInfo accountInfo);
    }

    /**
     * Reads IxriZaCore.getApplicationContext() to open the preferences, so that context has to be
     * available by the first getInstance call.
     */
    private AccountManager() {
        sharedPrefUtil = new SharedPrefUtil(IxriZaCore.getApplicationContext(),SP_NAME);
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily under the JVM's class-initialisation locking.
     */
    private static final class  SingletonHolder {
        private static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * CopyOnWriteArrayList lets updateAccount iterate while other threads register or unregister,
     * without a ConcurrentModificationException.
     */
    private List<OnAccountInfoChangedListener> accountInfoChangedListenerList = new CopyOnWriteArrayList<>();

    /**
     * Null listeners are ignored, and a listener already in the list is not added twice.
     */
    public void registerAccountInfoChangedListener(OnAccountInfoChangedListener onAccountInfoChangedListener) {
        if (onAccountInfoChangedListener != null && !accountInfoChangedListenerList.contains(onAccountInfoChangedListener)) {
            accountInfoChangedListenerList.add(onAccountInfoChangedListener);
        }
    }

    public void unregisterAccountInfoChangedListener(OnAccountInfoChangedListener onAccountInfoChangedListener) {
        if (onAccountInfoChangedListener != null && accountInfoChangedListenerList.contains(onAccountInfoChangedListener)) {
            accountInfoChangedListenerList.remove(onAccountInfoChangedListener);
        }
    }


    /**
     * Hands out a clone instead of the field, so callers changing the result do not alter the
     * stored account; returns null when signed out.
     */
    public synchronized AccountInfo getLoginedAccount() {
        AccountInfo accountInfo = null;
        if (loginedAccount != null) {
            accountInfo = loginedAccount.clone();
        }
        return accountInfo;
    }

    /**
     * With no in-memory account the value is parsed from the stored JSON, and a missing account or
     * null/empty id becomes ""; the in-memory branch returns the account's getter value as is.
     */
    public synchronized String getSessionId() {
        String sessionId = "";
        if (loginedAccount == null) {
            AccountInfo localAccount = getAccountFromSp();
            if (localAccount != null) {
                sessionId = localAccount.getSessionId();
            }
            if (TextUtils.isEmpty(sessionId)) {
                sessionId = "";
            }
        } else {
            sessionId = loginedAccount.getSessionId();
        }

        return sessionId;
    }

    /**
     * Same lookup pattern as getSessionId, but the value comes from the account's getName().
     */
    public synchronized String getEmail() {
        String email = "";
        if (loginedAccount == null) {
            AccountInfo localAccount = getAccountFromSp();
            if (localAccount != null) {
                email = localAccount.getName();
            }
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
        } else {
            email = loginedAccount.getName();
        }

        return email;
    }

    public synchronized String getUserId() {
        String userId = "";
        if (loginedAccount == null) {
            AccountInfo localAccount = getAccountFromSp();
            if (localAccount != null) {
                userId = localAccount.getUserId();
            }
            if (TextUtils.isEmpty(userId)) {
                userId = "";
            }
        } else {
            userId = loginedAccount.getUserId();
        }

        return userId;
    }

    /**
     * Parses the stored JSON on every call; nothing is cached, and it does not touch the in-memory
     * account.
     */
    public synchronized AccountInfo getAccountFromSp() {
        return AccountInfo.parseAccountInfo(sharedPrefUtil.getString(SP_KEY_ACCOUNT_INFO));
    }

    public void saveAccountToSp(AccountInfo accountInfo) {
        String accountInfoStr = AccountInfo.parseAccountInfoToJsonStr(accountInfo);
        saveAccountToSp(accountInfoStr);
    }

    /**
     * Overwrites the single stored account entry; reset passes "" here.
     */
    public synchronized void saveAccountToSp(String jsonStr) {
        sharedPrefUtil.putString(SP_KEY_ACCOUNT_INFO,jsonStr);
    }

    public synchronized void setLoginedAccount(AccountInfo loginedAccount) {
        this.loginedAccount = loginedAccount;
    }

    /**
     * 获取sdk返回的用户信息
     */
    public IxriZaUserInfo getIxriZaUserInfo() {
        // Copies the field into a local once so the null check and the parse use the same
        // reference, since this method is not synchronized.
        AccountInfo account = loginedAccount;
        if (account == null) {
            return new IxriZaUserInfo();
        }

        return IxriZaUserInfo.parse(account);
    }

    /**
     * A null argument changes nothing and returns a clone of the current account, or null when
     * none is signed in.
     */
    public synchronized AccountInfo updateAccount(AccountInfo accountInfo) {

        //没有操作，直接返回
        if (accountInfo == null) {
            AccountInfo account = null;
            if (loginedAccount != null) {
                account = loginedAccount.clone();
            }
            return account;
        }

        setLoginedAccount(accountInfo);
        // Each successful update stamps the login time and marks the account as able to auto-login
        // before it is persisted, so the stored JSON carries both values.
        loginedAccount.setLastLoginTime(System.currentTimeMillis());
        loginedAccount.setCanAutoLogin(true);
        saveAccountToSp(loginedAccount);
        // A successful update resets the v3 business-error flag to false.
        saveV3LoginBusinessError(false);
        for (OnAccountInfoChangedListener item : accountInfoChangedListenerList) {
            if (item != null) {
                item.onAccountInfoChanged(loginedAccount);
            }
        }
        // Listeners got the stored instance, but the caller receives a clone.
        return loginedAccount.clone();
    }

    public synchronized void clear() {
        loginedAccount = null;
    }

    /**
     * Clears both copies: memory is set to null and the stored JSON is replaced with an empty
     * string.
     */
    public synchronized void reset() {
        clear();
        saveAccountToSp("");
    }

    /**
     * Builds a guest account without storing it or making it current; the caller has to pass it to
     * updateAccount or save it.
     */
    public AccountInfo createGuestAccount() {
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setUserType(AccountInfo.USER_TYPE_GUEST);
        // The guest's user id is the device id, fetched synchronously from IxriZaIdentifier.
        accountInfo.setUserId(IxriZaIdentifier.getInstance(IxriZaCore.getApplicationContext()).getDeviceIdSync());
        accountInfo.setSessionId("");
        accountInfo.setEmail("");
        accountInfo.setName("");
        accountInfo.setImage("");
        accountInfo.setLastLoginTime(System.currentTimeMillis());
        accountInfo.setCanAutoLogin(true);
        return accountInfo;
    }

    /**
     * 保存v3业务错误
     */
    public void saveV3LoginBusinessError(boolean v3BusinessError) {
        sharedPrefUtil.putBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR,v3BusinessError);
    }

    /**
     * 获取v3业务错误
     */
    public boolean getV3LoginBusinessError() {
        return sharedPrefUtil.getBoolean(SP_KEY_V3_LOGIN_BUSINESS_ERROR);
    }

    /**
     * The platform name is stored under the "LastLoginType" key, which getLastLoginType reads
     * back, defaulting to "".
     */
    public void saveLastLoginPlatform(String platform) {
        sharedPrefUtil.putString(SP_KEY_LAST_LOGIN_TYPE,platform);
    }

    public String getLastLoginType() {
        return sharedPrefUtil.getString(SP_KEY_LAST_LOGIN_TYPE,"");
    }

    /**
     * 保存渠道
     */
    public void saveChannelInfo(String userId, String channelCode, String channelUser) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setUserId(userId);
        channelInfo.setChannelCode(channelCode);
        channelInfo.setChannelUser(channelUser);
        String channelInfoStr = ChannelInfo.parseChannelInfoToJsonStr(channelInfo);
        // Only one channel record is kept; each call replaces the previous one.
        sharedPrefUtil.putString(SP_KEY_CHANNEL, channelInfoStr);
    }

    /**
     * 获取本地保存supportChannelinfo
     *
     * @return channel
     */
    public ChannelInfo getChannelInfoFromSp() {
        String jsonStr = sharedPrefUtil.getString(SP_KEY_CHANNEL,"");
        return ChannelInfo.parseChannelInfo(jsonStr);
    }
}
