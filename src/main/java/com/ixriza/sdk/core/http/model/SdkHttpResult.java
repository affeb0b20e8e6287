package com.ixriza.sdk.core.http.model;

/**
 * The envelope every SDK server answers in. rspData holds the URL-encoded JSON of the answer.
 */
public class SdkHttpResult {
    private boolean isSuccess;
    private String rtnCode;
    private String rtnMsg;
    private String rspData;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getRtnCode() {
        return rtnCode;
    }

    public String getRtnMsg() {
        return rtnMsg;
    }

    public String getRspData() {
        return rspData;
    }

    @Override
    public String toString() {
        return "SdkHttpResult{isSuccess=" + isSuccess + ", rtnCode=" + rtnCode + ", rtnMsg=" + rtnMsg + ", rspData=" + rspData + "}";
    }
}
