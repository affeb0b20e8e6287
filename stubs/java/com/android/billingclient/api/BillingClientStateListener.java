package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener: hears how the connection to the store
 * is set up, and when it drops.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
