package com.ixriza.sdk.social;

/**
 * Build constants for the social module; LEGACY_APPLICATION_ID holds the same value as
 * APPLICATION_ID.
 */
public final class SocialBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixriza.sdk.social";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.6.0";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.ixriza.sdk.social";
}
