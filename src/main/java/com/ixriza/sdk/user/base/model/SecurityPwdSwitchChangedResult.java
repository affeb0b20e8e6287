package com.ixriza.sdk.user.base.model;

/**
 * The security password was turned on or off (success true), so screens showing the switch
 * redraw it.
 */
public class SecurityPwdSwitchChangedResult {
    private final boolean success;

    public SecurityPwdSwitchChangedResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
