package com.ixriza.sdk.user.facebook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class FacebookBuildConfig {
  /**
   * Generated constants. Change the build configuration instead of editing these values.
   */
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.ixriza.sdk.user.facebook";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.ixriza.sdk.user.facebook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.9.0";
}
