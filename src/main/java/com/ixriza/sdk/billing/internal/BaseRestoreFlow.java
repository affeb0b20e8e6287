package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

import java.util.List;

/**
 * Takes up the purchases the store holds unconsumed: the billing flow validates and consumes what
 * queryUnConsumedPurchases finds. Started by the game's restore, or by a purchase whose product
 * the store says is already owned; that purchase is launched again once the owned ones are gone.
 */
abstract class BaseRestoreFlow<T> {
    private final BaseBillingFlow<T> billingFlow;
    /** The purchase being made when the store said its product is owned; null for the game's restore. */
    final PayInfo currentPayInfo;
    /** Whether to launch currentPayInfo's purchase again once the owned purchases are consumed. */
    final boolean launchPay;

    BaseRestoreFlow(BaseBillingFlow<T> billingFlow, PayInfo currentPayInfo, boolean launchPay) {
        this.billingFlow = billingFlow;
        this.currentPayInfo = currentPayInfo;
        this.launchPay = launchPay;
    }

    /**
     * Called off the main thread; null or empty when there are none.
     */
    abstract List<BasePurchaseWrapper<T>> queryUnConsumedPurchases();

    /**
     * On the main thread, once the purchases found are done (consumed: all of them were consumed;
     * false when none was found). A purchase that could not go on ends with result 5 (failed for
     * another reason).
     */
    void onRestored(boolean consumed) {
        if (!launchPay || currentPayInfo == null) {
            return;
        }
        if (consumed) {
            billingFlow.doPurchase(currentPayInfo);
        } else if (billingFlow.purchaseCallback != null) {
            billingFlow.purchaseCallback.onComplete(5);
        }
    }
}
