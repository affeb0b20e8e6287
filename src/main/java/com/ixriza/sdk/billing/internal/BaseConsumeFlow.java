package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.BillingReporter;

/**
 * Consumes (one-time products) or acknowledges (subscriptions) a purchase the billing server has
 * accepted; the store's subclass talks to the store.
 */
abstract class BaseConsumeFlow<T> {
    /** The flow whose purchases it consumes. */
    private final BaseBillingFlow<T> billingFlow;

    BaseConsumeFlow(BaseBillingFlow<T> billingFlow) {
        this.billingFlow = billingFlow;
    }

    /**
     * @param type     the purchase's product type: 0 consume, 1 acknowledge
     * @param callback hears whether it was done, with the store's code (-1: not paid yet)
     */
    abstract void onConsume(BasePurchaseWrapper<T> purchase, int type, ConsumeCallback callback);

    /**
     * Consumes or acknowledges the purchase by its product type; a purchase left as it was is
     * reported, with the pay SDK that handled it.
     */
    final void consume(BasePurchaseWrapper<T> purchase, ConsumeCallback callback) {
        onConsume(purchase, purchase.getProductType(), (success, code) -> {
            if (!success) {
                BillingReporter.reportFatal(purchase.getProductType(), purchase.getProductId(), purchase.getOrderId(), code,
                        "paySdkVersion " + billingFlow.getPaySdkVersion(), null, "consumeFailed");
            }
            callback.onComplete(success, code);
        });
    }
}
