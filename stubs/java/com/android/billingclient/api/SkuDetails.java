package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's SkuDetails: a product of the store as the settings describe it
 * (read by BillingClient).
 */
public final class SkuDetails {
    private String sku;
    private String type;
    private String title;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /** The price as shown, e.g. "$0.99". */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
