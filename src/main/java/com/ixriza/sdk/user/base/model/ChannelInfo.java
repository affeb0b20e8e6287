package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The last channel login: the channel's code and user, and the SDK user they logged in as.
 */
public class ChannelInfo {
    private String userId;
    private String channelCode;
    private String channelUser;

    public static String parseChannelInfoToJsonStr(ChannelInfo channelInfo) {
        return new Gson().toJson(channelInfo);
    }

    /** Null for an empty or broken value. */
    public static ChannelInfo parseChannelInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ChannelInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelUser() {
        return channelUser;
    }

    public void setChannelUser(String channelUser) {
        this.channelUser = channelUser;
    }
}
