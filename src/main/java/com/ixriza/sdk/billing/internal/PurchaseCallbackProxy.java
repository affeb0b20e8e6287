package com.ixriza.sdk.billing.internal;

import com.ixriza.sdk.billing.IxriZaPayment;

/**
 * Stands between the billing flow and the game's purchase callback: the game hears on the main
 * thread, whichever thread the store answered on.
 */
public final class PurchaseCallbackProxy implements IxriZaPayment.PurchaseCallback {
    private final IxriZaPayment.PurchaseCallback callback;

    PurchaseCallbackProxy(IxriZaPayment.PurchaseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onInit() {
        BillingManager.getInstance().getMainHandler().post(callback::onInit);
    }

    @Override
    public void onComplete(int resultCode) {
        BillingManager.getInstance().getMainHandler().post(() -> callback.onComplete(resultCode));
    }
}
