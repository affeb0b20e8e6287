package com.ixriza.sdk.service.eventbus;

/**
 * Posted on EventBus for a push message the game's activity was given: the action to take and
 * its data.
 */
public class PushHandleEvent {
    private final String action;
    private final String data;

    public PushHandleEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
