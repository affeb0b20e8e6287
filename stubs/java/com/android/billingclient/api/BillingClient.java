package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Play Billing client (com.android.billingclient), which cannot be had here: the
 * members the SDK calls, over a store kept in memory. The store's products are the
 * "playBillingProducts" node of the game's settings (assets/onemt-sdk-config.json). It takes no
 * payment: a billing flow for a product of the store ends USER_CANCELED, for any other product
 * ITEM_UNAVAILABLE, so nothing is ever owned and queryPurchases lists none. Only test code (in
 * this package, under src/test) can put a paying checkout in its place.
 */
public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The buyer at the payment sheet: the purchase it pays for the product, or null. */
    interface Checkout {
        Purchase pay(SkuDetails product, BillingFlowParams params);
    }

    /** No buyer pays here; only test code sets one. */
    static Checkout checkout;
    /** What the store's user owns: bought and not consumed. */
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    /** The client built last, the one the game uses. */
    static BillingClient last;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<SkuDetails> products;
    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private volatile boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        try (Reader reader = new InputStreamReader(context.getAssets().open("onemt-sdk-config.json"), StandardCharsets.UTF_8)) {
            JsonElement node = JsonParser.parseReader(reader).getAsJsonObject().get("playBillingProducts");
            products = node == null ? new ArrayList<>() : new Gson().fromJson(node, new TypeToken<List<SkuDetails>>() {}.getType());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the store's products from the settings", e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            last = new BillingClient(context, listener);
            return last;
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        main.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /** Play services drops the connection. */
    void disconnect() {
        connected = false;
        stateListener.onBillingServiceDisconnected();
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (product.getType().equals(params.type) && params.skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /**
     * Shows the payment sheet; its end reaches the listener: ITEM_ALREADY_OWNED for an owned
     * product, ITEM_UNAVAILABLE for one the store does not sell, else what the buyer does
     * (USER_CANCELED when nobody pays).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        Purchase purchase = null;
        int code;
        if (find(sku, null) != null) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (products.stream().noneMatch(product -> product.getSku().equals(sku))) {
            code = BillingResponseCode.ITEM_UNAVAILABLE;
        } else if (checkout != null && (purchase = checkout.pay(params.skuDetails, params)) != null) {
            owned.add(purchase);
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.USER_CANCELED;
        }
        List<Purchase> purchases = purchase == null ? null : List.of(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code, ""), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(skuType)) {
                purchases.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(null, params.purchaseToken);
        owned.remove(purchase);
        main.post(() -> responseListener.onConsumeResponse(result(purchase), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(null, params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(purchase)));
    }

    /** The owned purchase of this product or with this token, or null. */
    private static Purchase find(String sku, String token) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku) || purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase purchase) {
        return purchase == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned") : new BillingResult(BillingResponseCode.OK, "");
    }
}
