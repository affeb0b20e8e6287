package com.ixriza.sdk.entry;

import android.content.Intent;

/**
 * The game's share calls.
 */
public final class IxriZaShare {

    private IxriZaShare() {
    }

    public static void onShareResult(int requestCode, int resultCode, Intent data) {
    }
}
