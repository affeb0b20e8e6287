package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.model.PayInfo;

/**
 * A store's purchase of type T with what the SDK needs of it.
 */
class BasePurchaseWrapper<T> {
    private final T purchase;
    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    /** 0 a one-time product, 1 a subscription. */
    private final int productType;
    /** The game's purchase it was made for; null for a purchase found unconsumed. */
    private final PayInfo payInfo;

    BasePurchaseWrapper(T purchase, String orderId, String purchaseToken, String productId, int productType, PayInfo payInfo) {
        this.purchase = purchase;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.productType = productType;
        this.payInfo = payInfo;
    }

    T getPurchase() {
        return purchase;
    }

    String getOrderId() {
        return orderId;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    String getProductId() {
        return productId;
    }

    int getProductType() {
        return productType;
    }

    PayInfo getPayInfo() {
        return payInfo;
    }
}
