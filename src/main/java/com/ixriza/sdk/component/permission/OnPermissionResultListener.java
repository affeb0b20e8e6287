package com.ixriza.sdk.component.permission;

import java.util.List;

/**
 * The outcome of a permission request: all granted, or the permissions still denied.
 */
public interface OnPermissionResultListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
