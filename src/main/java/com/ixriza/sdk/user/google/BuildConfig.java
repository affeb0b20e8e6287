package com.ixriza.sdk.user.google;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    @Deprecated
    public static final String APPLICATION_ID = "com.ixriza.sdk.user.google";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "1.9.0";
    // Field from containing library
    public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.user.google";
}
