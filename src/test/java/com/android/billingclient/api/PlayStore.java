package com.android.billingclient.api;

import java.util.List;

import standin.BillingEndpoints;

/**
 * Test code only: puts a paying buyer at the Play Billing stand-in's checkout, and shows and clears
 * what its user owns.
 */
public final class PlayStore {
    private static int count;
    private static BillingFlowParams lastParams;

    /**
     * From now on each billing flow for a product of the store is paid, with a purchase in this
     * state; knownToServer: the purchase is handed to the billing server too.
     */
    public static void pay(int purchaseState, boolean knownToServer) {
        BillingClient.checkout = (product, params) -> {
            count++;
            Purchase purchase = new Purchase("GPA.test-" + count, product.getSku(), product.getType(), "token-" + count, purchaseState);
            if (knownToServer) {
                hand(purchase);
            }
            return purchase;
        };
    }

    /** Nobody pays, as in the stand-in's own way, but the params of each billing flow are kept. */
    public static void unpaid() {
        BillingClient.checkout = (product, params) -> {
            lastParams = params;
            return null;
        };
    }

    public static String[] lastAccountAndProfileId() {
        return new String[]{lastParams.obfuscatedAccountId, lastParams.obfuscatedProfileId};
    }

    public static void hand(Purchase purchase) {
        BillingEndpoints.handPurchase(purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getSku());
    }

    public static List<Purchase> owned() {
        return BillingClient.owned;
    }

    public static void dropConnection() {
        BillingClient.last.disconnect();
    }

    /** Back to the stand-in's own ways: nobody pays and nothing is owned. */
    public static void reset() {
        BillingClient.checkout = null;
        BillingClient.owned.clear();
    }
}
