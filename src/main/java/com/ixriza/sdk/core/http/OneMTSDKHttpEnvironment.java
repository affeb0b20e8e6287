package com.ixriza.sdk.core.http;

/**
 * The server environment whose base URLs the SDK uses; the game sets it before init.
 */
public enum OneMTSDKHttpEnvironment {
    DEV, DEBUG, BETA, RELEASE
}
