package com.ixriza.sdk.service.eventbus;

/**
 * Posted on EventBus when the game reports its player online (IxriZaCore.setGameUserInfo).
 */
public class GameOnlineEvent {
}
