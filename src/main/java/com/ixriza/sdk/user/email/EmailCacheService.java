package com.ixriza.sdk.user.email;

import com.ixriza.sdk.user.base.model.UserListInfo;
import com.ixriza.sdk.user.email.emaillist.UserListManager;

import java.util.List;

/**
 * The emails logged in on this device, for the email field's drop-down list, which may also
 * remove some.
 */
public class EmailCacheService {

    public List<UserListInfo> getCachedEmailList() {
        return UserListManager.getUserList();
    }

    public void updateEmailListCache(List<UserListInfo> userList) {
        UserListManager.saveUserList(userList);
    }
}
