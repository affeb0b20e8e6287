/*
 * Finishes a Google Play purchase handed over by the base consume flow: one-time products (type 0)
 * are consumed and subscriptions are acknowledged. onConsume sends the request to Play when one is
 * needed and reports the outcome through callback.onComplete, with a success flag and the Play
 * response code or -1. Each outcome is also logged under "consume" with a short text describing
 * the purchase state. It uses the BillingClient passed in by GoogleBillingFlow.createConsumeFlow.
 */
package com.ixriza.sdk.billing.internal;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ixriza.sdk.billing.BillingReporter;

/**
 * 消耗流程
 */
class GoogleConsumeFlow extends BaseConsumeFlow<Purchase> {
    /***
     * google客户端对象
     */
    private BillingClient billingClient;

    /**
     * 构造器
     *
     * @param baseBillingFlow baseBillingFlow
     * @param billingClient   billingClient
     */
    GoogleConsumeFlow(BaseBillingFlow baseBillingFlow, BillingClient billingClient) {
        super(baseBillingFlow);
        // The client is the one held by the billing flow that created this object, not a separate
        // connection.
        this.billingClient = billingClient;
    }

    /**
     * 执行消耗动作
     *
     * @param purchase purchase
     * @param type     type
     * @param callback callback
     */
    @Override
    void onConsume(BasePurchaseWrapper<Purchase> purchase, int type, ConsumeCallback callback) {
        Purchase googlePurchase = purchase.getPurchase();
        // builder collects the state text that is logged with each outcome, including from the
        // asynchronous listeners.
        final StringBuilder builder = new StringBuilder();
        // Only PURCHASED purchases are finished; any other state, such as pending, returns false
        // with code -1 and sends no request to Play.
        if (googlePurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            builder.append("购买状态：已购买");
            // type 0 means a one-time product and is consumed; every other value takes the
            // subscription path.
            if (type == 0) {
                builder.append(" 一次性商品");
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(googlePurchase.getPurchaseToken()).build();
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // Success means exactly response code OK; the raw code is passed on in
                        // either case.
                        BillingReporter.logBillingFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(), "consume", builder.toString());
                        //回调消耗结果
                        callback.onComplete(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, billingResult.getResponseCode());
                    }
                });
            } else {
                //订阅商品需要确认
                builder.append(" 订阅商品");
                // Only unacknowledged subscriptions call acknowledgePurchase; one that is already
                // acknowledged succeeds at once with OK and no call to Play.
                if (!googlePurchase.isAcknowledged()) {
                    builder.append(" 未确认");
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(googlePurchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            BillingReporter.logBillingFlow(billingResult.getResponseCode(), billingResult.getDebugMessage(), "consume", builder.toString());
                            //回调确认结果
                            callback.onComplete(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK, billingResult.getResponseCode());
                        }
                    });
                } else {
                    builder.append(" 已确认");
                    BillingReporter.logBillingFlow(BillingClient.BillingResponseCode.OK, "", "consume", builder.toString());
                    callback.onComplete(true, BillingClient.BillingResponseCode.OK);
                }
            }
        } else {
            builder.append("购买状态：未购买:").append(googlePurchase.getPurchaseState());
            BillingReporter.logBillingFlow(-1, "", "consume", builder.toString());
            callback.onComplete(false, -1);
        }
    }
}
