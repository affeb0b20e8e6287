package com.ixriza.sdk.user.email.emaillist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixriza.sdk.user.base.model.UserListInfo;
import com.ixriza.sdk.user.email.EmailManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The email accounts logged in on this device, the latest first, kept as JSON in EmailManager's
 * email list.
 */
public final class UserListManager {
    private static final Type LIST_TYPE = new TypeToken<List<UserListInfo>>() {}.getType();

    private UserListManager() {
    }

    /** Empty for none or a broken list. */
    public static synchronized List<UserListInfo> getUserList() {
        try {
            List<UserListInfo> list = new Gson().fromJson(EmailManager.getInstance().getEmailListInfo(), LIST_TYPE);
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public static synchronized void saveUserList(List<UserListInfo> userList) {
        EmailManager.getInstance().saveEmailList(new Gson().toJson(userList));
    }

    /** Puts the email, with its user id, at the top of the list, in place of any entry of it. */
    public static synchronized void updateByEmailOrAdd(String email, String userId) {
        List<UserListInfo> list = getUserList();
        list.removeIf(info -> TextUtils.equals(info.getName(), email));
        list.add(0, new UserListInfo(email, userId));
        saveUserList(list);
    }
}
