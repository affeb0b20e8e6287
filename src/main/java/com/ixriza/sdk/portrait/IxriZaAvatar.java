package com.ixriza.sdk.portrait;

import android.content.Intent;

import com.ixriza.sdk.unity.bridge.IxriZaUnityActivity;

/**
 * Avatar picks. Nothing in this SDK starts one, so no activity result is an avatar pick and
 * there is nothing to hand on.
 */
public final class IxriZaAvatar {

    private IxriZaAvatar() {
    }

    public static void onAvatarResult(IxriZaUnityActivity activity, int requestCode, int resultCode, Intent data) {
    }
}
