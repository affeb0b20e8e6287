package com.ixriza.sdk.user.base.model;

/**
 * What the game is told of the logged-in user: the user id, the id of the device the account was
 * made on, and the session the game's server can check the login with.
 */
public class IxriZaUserInfo {
    private String userId = "";
    private String originalId = "";
    private String authId = "";

    public static IxriZaUserInfo parse(AccountInfo accountInfo) {
        IxriZaUserInfo userInfo = new IxriZaUserInfo();
        userInfo.userId = accountInfo.getUserId();
        userInfo.originalId = accountInfo.getOriginalId();
        userInfo.authId = accountInfo.getSessionId();
        return userInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getAuthId() {
        return authId;
    }

    @Override
    public String toString() {
        return "{\"userId\":\"" + userId + "\",\"deviceId\":\"" + originalId + "\",\"authId\":\"" + authId + "\"}";
    }
}
