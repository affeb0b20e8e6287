package com.ixriza.sdk.billing;

import android.app.Activity;

import com.ixriza.sdk.billing.internal.BaseBillingFlow;
import com.ixriza.sdk.billing.internal.BillingManager;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.billing.model.ProductInfo;

import java.util.List;

/**
 * The game's entry to in-app billing (Google Play). init comes first, once the game's activity is
 * up; then products and subscriptions can be queried, bought and restored. Each paid purchase is
 * validated with the billing server before it is consumed (one-time products) or acknowledged
 * (subscriptions); purchases left unconsumed are taken up again by restore.
 */
public final class IxriZaPayment {

    /**
     * Hears how the game's purchases end, on the main thread. Result codes: 0 paid, 1 product
     * unavailable or unknown, 2 cancelled by the player, 3 developer error, 4 feature not
     * supported, 5 failed for another reason, 6 service unavailable, 7 billing unavailable.
     */
    public interface PurchaseCallback {
        /** The first connection to the store has been set up, whether or not it succeeded. */
        default void onInit() {
        }

        void onComplete(int resultCode);
    }

    /**
     * Hears the products a query found; success is false when none was found.
     */
    public interface ProductCallback {
        void onComplete(boolean success, List<ProductInfo> productInfoList);
    }

    private static BaseBillingFlow<?> billingFlow;

    private IxriZaPayment() {
    }

    /**
     * Creates the billing flow and connects it to the store.
     */
    public static void init(Activity activity, PurchaseCallback callback) {
        billingFlow = BillingManager.getInstance().createBillingFlow();
        billingFlow.setup(activity, callback);
    }

    /** One-time products. */
    public static void requestProductList(List<String> productIdList, ProductCallback callback) {
        billingFlow.queryProducts(productIdList, callback);
    }

    public static void requestSubscriptionList(List<String> productIdList, ProductCallback callback) {
        billingFlow.querySubscriptions(productIdList, callback);
    }

    /** The result reaches the PurchaseCallback given to init. */
    public static void purchase(PayInfo payInfo) {
        billingFlow.purchase(payInfo);
    }

    /** Validates and consumes the purchases the store holds unconsumed. */
    public static void restore() {
        billingFlow.restore();
    }

    public static void getSubscriptionStatus(String productId) {
        billingFlow.querySubscriptionStatus(productId);
    }
}
