package com.google.android.gms.games;

/**
 * Stand-in for a Play Games signed-in account: the player and the one-time server auth code the
 * game's server exchanges for the player's identity.
 */
public class GamesAccount {
    private final String playerId;
    private final String serverAuthCode;

    GamesAccount(String playerId, String serverAuthCode) {
        this.playerId = playerId;
        this.serverAuthCode = serverAuthCode;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
