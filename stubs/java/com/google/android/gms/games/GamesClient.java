package com.google.android.gms.games;

import android.content.Intent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Play Games achievements and video clients of a signed-in player. It keeps (and
 * prints) what it is given, per player: the achievements unlocked and the steps of incremental
 * ones; the achievements list and the capture overlay are screens started with its intents.
 */
public class GamesClient {
    public static final String ACHIEVEMENTS_ACTION = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String CAPTURE_OVERLAY_ACTION = "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY";

    /** player -> the achievements unlocked */
    public static final Map<String, Set<String>> unlocked = new ConcurrentHashMap<>();
    /** player -> achievement -> the steps made */
    public static final Map<String, Map<String, Integer>> steps = new ConcurrentHashMap<>();

    private final String playerId;

    public GamesClient(GamesAccount account) {
        this.playerId = account.getPlayerId();
    }

    public void unlock(String achievementId) {
        unlocked.computeIfAbsent(playerId, p -> ConcurrentHashMap.newKeySet()).add(achievementId);
        System.out.println("[games] " + playerId + " unlocked " + achievementId);
    }

    public void increment(String achievementId, int numSteps) {
        int made = steps.computeIfAbsent(playerId, p -> new ConcurrentHashMap<>()).merge(achievementId, numSteps, Integer::sum);
        System.out.println("[games] " + playerId + " made " + made + " steps of " + achievementId);
    }

    public Intent getAchievementsIntent() {
        return new Intent(ACHIEVEMENTS_ACTION).putExtra("player", playerId);
    }

    public Intent getCaptureOverlayIntent() {
        return new Intent(CAPTURE_OVERLAY_ACTION).putExtra("player", playerId);
    }
}
