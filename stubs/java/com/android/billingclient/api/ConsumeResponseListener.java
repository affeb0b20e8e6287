package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeResponseListener: hears whether the purchase with the token
 * was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
