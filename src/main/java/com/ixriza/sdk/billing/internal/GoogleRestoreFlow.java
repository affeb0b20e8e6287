/*
 * Gathers purchases that Play still returns from its cached queryPurchases call so the base
 * restore flow can process them. When started from a purchase attempt with a current PayInfo, only
 * that product's type is queried; otherwise one-time products and then subscriptions are queried.
 * Each result is wrapped with its product type, acknowledged subscriptions are dropped, and a
 * summary of response codes and counts is logged under "restore".
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.BillingReporter;
import com.ixriza.sdk.billing.model.PayInfo;
import com.ixriza.sdk.component.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uses the launchPay and currentPayInfo values given to the constructor to choose which purchase
 * types to query.
 */
class GoogleRestoreFlow extends BaseRestoreFlow<Purchase> {
    private BillingClient billingClient;

    /**
     * The client is the one held by the GoogleBillingFlow that created this object, so queries
     * depend on that flow's connection.
     */
    GoogleRestoreFlow(BaseBillingFlow baseBillingFlow, PayInfo currentPayInfo, boolean launchPay, BillingClient billingClient) {
        super(baseBillingFlow, currentPayInfo, launchPay);
        this.billingClient = billingClient;
    }

    /**
     * 查询未消耗的订单
     *
     * @return list
     */
    @Override
    List<BasePurchaseWrapper<Purchase>> queryUnConsumedPurchases() {
        final List<BasePurchaseWrapper<Purchase>> purchasePOJOList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        // When started from a purchase attempt, such as ITEM_ALREADY_OWNED in GoogleBillingFlow,
        // only the current type is checked: 0 queries INAPP and any other value SUBS.
        if (launchPay && currentPayInfo != null) {
            String skuType = currentPayInfo.getProductType() == 0 ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
            Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
            if (purchasesResult !=null){
                if(purchasesResult.getBillingResult()!=null){
                    stringBuilder.append("点击支付-->").append(purchasesResult.getBillingResult().getResponseCode()).append(":")
                            .append(purchasesResult.getBillingResult().getDebugMessage());
                }
                List<Purchase> purchases = purchasesResult.getPurchasesList();
                //转换一下
                if (purchases != null && !purchases.isEmpty()) {
                    // Every purchase found is wrapped with the current product type.
                    purchasePOJOList.addAll(GooglePurchaseWrapper.convert(purchases, currentPayInfo.getProductType()));
                }
            }
        } else {
            // Without a current purchase both types are queried; the subscription query runs only
            // when the one-time result is non-null.
            Purchase.PurchasesResult purchasesResultNormal = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResultNormal != null) {
                if(purchasesResultNormal.getBillingResult()!=null){
                    stringBuilder.append("一次性商品-->").append(purchasesResultNormal.getBillingResult().getResponseCode()).append(":")
                            .append(purchasesResultNormal.getBillingResult().getDebugMessage());
                }
                List<Purchase> mNormalPurchases = purchasesResultNormal.getPurchasesList();
                if (mNormalPurchases != null && !mNormalPurchases.isEmpty()) {
                    // One-time purchases are tagged 0 and subscriptions 1, and the filter below
                    // relies on these tags.
                    purchasePOJOList.addAll(GooglePurchaseWrapper.convert(mNormalPurchases, 0));
                }

                Purchase.PurchasesResult purchasesResultSubscribe = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if (purchasesResultSubscribe != null) {
                    if(purchasesResultSubscribe.getBillingResult()!=null){
                        stringBuilder.append("订阅商品-->").append(purchasesResultSubscribe.getBillingResult().getResponseCode()).append(":")
                                .append(purchasesResultSubscribe.getBillingResult().getDebugMessage());
                    }
                    List<Purchase> mSubscribePurchases = purchasesResultSubscribe.getPurchasesList();
                    //转换一下
                    if (mSubscribePurchases != null && !mSubscribePurchases.isEmpty()) {
                        purchasePOJOList.addAll(GooglePurchaseWrapper.convert(mSubscribePurchases, 1));
                    }
                }
            }
        }
        stringBuilder.append(" mergedResult:").append(purchasePOJOList.size());
        // Finding nothing returns null rather than an empty list, so callers must check for null.
        if (purchasePOJOList.size() <= 0) {
            BillingReporter.logBillingFlow(0, "", "restore", stringBuilder.toString());
            return null;
        } else {
            // Acknowledged subscriptions are removed; if every entry is filtered out, an empty
            // list is returned, not null.
            Iterator<BasePurchaseWrapper<Purchase>> iterator = purchasePOJOList.iterator();
            while (iterator.hasNext()) {
                BasePurchaseWrapper<Purchase> purchase = iterator.next();
                if (purchase.getProductType() == 1 && purchase.getPurchase().isAcknowledged()) {
                    LogUtil.d("过滤已确认的订阅订单");
                    iterator.remove();
                }
            }
            BillingReporter.logBillingFlow(0, "", "restore", stringBuilder.append(" 过滤已确认的订阅后:").append(purchasePOJOList.size()).toString());
            return purchasePOJOList;
        }
    }
}
