/*
 * Maps a Play Billing response code to the SDK's purchase result code through one stateless
 * switch.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.BillingClient;

/**
 * Play Billing's response codes as the SDK's purchase result codes (those of
 * IxriZaPayment.PurchaseCallback).
 */
final class GoogleResultMapper {

    /**
     * Only static use.
     */
    private GoogleResultMapper() {
    }

    static int getResult(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                return 0;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return 1;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return 2;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return 3;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return 4;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return 6;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return 7;
            // Any code without its own case, such as ITEM_ALREADY_OWNED or ERROR, lands here; no
            // listed case returns 5, so 5 always means a code not mapped above.
            default:
                return 5;
        }
    }
}
