package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google Play purchase as the SDK's purchase.
 */
final class GooglePurchaseWrapper extends BasePurchaseWrapper<Purchase> {

    private GooglePurchaseWrapper(Purchase purchase, int productType, PayInfo payInfo) {
        super(purchase, purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getSku(), productType, payInfo);
    }

    /** Purchases found unconsumed, made for no PayInfo known here. */
    static List<BasePurchaseWrapper<Purchase>> convert(List<Purchase> purchases, int productType) {
        return convert(purchases, null, productType);
    }

    /**
     * Each purchase gets the PayInfo of its product from payInfoList (null when none has it);
     * null purchases give an empty list.
     */
    static List<BasePurchaseWrapper<Purchase>> convert(List<Purchase> purchases, List<PayInfo> payInfoList, int productType) {
        List<BasePurchaseWrapper<Purchase>> wrappers = new ArrayList<>();
        if (purchases == null) {
            return wrappers;
        }
        for (Purchase purchase : purchases) {
            PayInfo payInfo = null;
            for (PayInfo info : payInfoList == null ? new ArrayList<PayInfo>() : payInfoList) {
                if (purchase.getSku().equals(info.getProductId())) {
                    payInfo = info;
                }
            }
            wrappers.add(new GooglePurchaseWrapper(purchase, productType, payInfo));
        }
        return wrappers;
    }
}
