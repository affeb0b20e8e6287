package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity player, the SDK's host, which is not rebuilt here: UnitySendMessage
 * prints each message the SDK sends the game and keeps it in order.
 */
public class UnityPlayer {
    /** Every message received, as "gameObject.method message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        messages.add(line);
        System.out.println("[unity] " + line);
    }
}
