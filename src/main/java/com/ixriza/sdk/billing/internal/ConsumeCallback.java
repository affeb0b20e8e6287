package com.ixriza.sdk.billing.internal;

/**
 * Hears whether a purchase was consumed (or acknowledged), with the store's response code.
 */
interface ConsumeCallback {
    void onComplete(boolean success, int code);
}
