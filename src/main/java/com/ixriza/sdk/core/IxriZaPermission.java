package com.ixriza.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.ixriza.sdk.component.permission.OnPermissionResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions SDK features need.
 */
public final class IxriZaPermission {

    /** A photo share reads the game's image or writes its bitmap to external storage. */
    private static final String[] SHARE_PHOTO_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private IxriZaPermission() {
    }

    /**
     * Granted when the app holds the storage permissions, else denied with the ones it lacks.
     */
    public static void requestSharePhotoPermission(Context context, OnPermissionResultListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : SHARE_PHOTO_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
