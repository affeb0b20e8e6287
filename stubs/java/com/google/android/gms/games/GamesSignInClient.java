package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Stand-in for the Play Games sign-in. getSignInIntent is the sign-in screen, which asks for a
 * server auth code for the game server's client id; getSignedInAccount reads the screen's answer:
 * OK with the extra "player" (the name of the player who signed in) gives that player's account
 * with a new server auth code "name|nonce"; any other answer gives none.
 */
public class GamesSignInClient {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.games.SIGN_IN";

    private final String serverClientId;

    public GamesSignInClient(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION).putExtra("serverClientId", serverClientId);
    }

    public static GamesAccount getSignedInAccount(int resultCode, Intent data) {
        String player = data == null ? null : data.getStringExtra("player");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(player)) {
            return null;
        }
        return new GamesAccount(player, player + "|" + Long.toHexString(System.nanoTime()));
    }
}
