package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An account as the account server gives it and the SDK keeps it. A guest (user type "01") is a
 * device's account with nothing bound; an email and third-party bindings make a normal user
 * ("02").
 */
public class AccountInfo implements Cloneable {
    public static final String USER_TYPE_GUEST = "01";
    public static final String USER_TYPE_NORMAL = "02";

    private String userId;
    private String sessionId;
    /** The account's login name: its email for an email account. */
    private String name;
    private String email;
    private boolean emailVerified;
    private String image;
    private String userType;
    /** The id of the device the account was first made on. */
    private String originalId;
    private long lastLoginTime;
    private boolean canAutoLogin;
    /** The third-party platforms bound to the account ("facebook", "google", "twitter"). */
    private List<ThirdPartyBinding> bindList;
    /** checkEmail's answer: the email has an account, has one in this game, may be used. */
    private boolean passportcreated;
    private boolean projectExisted;
    private boolean validflag;
    /** Hikitsugi: the account's transfer code, its login token, and the device group id. */
    private String inheritcode;
    private String inherittoken;
    private String sgdid;

    /** One third-party identity bound to the account. */
    public static class ThirdPartyBinding {
        String platform;
        String name;
    }

    /** The stored or answered JSON; null for an empty or broken one. */
    public static AccountInfo parseAccountInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AccountInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String parseAccountInfoToJsonStr(AccountInfo accountInfo) {
        return accountInfo == null ? "" : new Gson().toJson(accountInfo);
    }

    public static Map<String, Object> parseAccountInfoToMap(AccountInfo accountInfo) {
        return new Gson().fromJson(parseAccountInfoToJsonStr(accountInfo), new TypeToken<Map<String, Object>>() {}.getType());
    }

    @Override
    public AccountInfo clone() {
        return parseAccountInfo(parseAccountInfoToJsonStr(this));
    }

    public boolean isGuest() {
        return USER_TYPE_GUEST.equals(userType);
    }

    public boolean isNormalUser() {
        return USER_TYPE_NORMAL.equals(userType);
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean hasEmailVerified() {
        return hasBoundEmail() && emailVerified;
    }

    public boolean hasBoundTo(String platform) {
        return getThirdPartyName(platform) != null;
    }

    /** The name of the platform's identity bound to the account; null when none is. */
    public String getThirdPartyName(String platform) {
        for (ThirdPartyBinding binding : getBindList()) {
            if (TextUtils.equals(binding.platform, platform)) {
                return binding.name;
            }
        }
        return null;
    }

    public boolean hasBoundAnyThirdParty() {
        return !getBindList().isEmpty();
    }

    /** A third party other than email is bound: the bind list holds third parties only. */
    public boolean hasBoundOtherThirdParty() {
        return hasBoundAnyThirdParty();
    }

    private List<ThirdPartyBinding> getBindList() {
        return bindList == null ? new ArrayList<>() : bindList;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public boolean getCanAutoLogin() {
        return canAutoLogin;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

    public boolean isPassportcreated() {
        return passportcreated;
    }

    public boolean isProjectExisted() {
        return projectExisted;
    }

    public boolean isValidflag() {
        return validflag;
    }

    public String getInheritcode() {
        return inheritcode;
    }

    public void setInheritcode(String inheritcode) {
        this.inheritcode = inheritcode;
    }

    public String getInherittoken() {
        return inherittoken;
    }

    public String getSgdid() {
        return sgdid;
    }
}
