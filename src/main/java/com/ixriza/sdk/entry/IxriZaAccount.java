package com.ixriza.sdk.entry;

import android.content.Intent;

/**
 * The game's account calls.
 */
public final class IxriZaAccount {

    private IxriZaAccount() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
