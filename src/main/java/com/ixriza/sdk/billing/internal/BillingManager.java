package com.ixriza.sdk.billing.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * What the billing module shares: the main thread's handler, and the billing flow of the store
 * this build takes payments with (Google Play).
 */
public final class BillingManager {
    private static final BillingManager instance = new BillingManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public BaseBillingFlow<?> createBillingFlow() {
        return new GoogleBillingFlow();
    }
}
