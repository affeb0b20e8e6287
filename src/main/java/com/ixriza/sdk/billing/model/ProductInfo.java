package com.ixriza.sdk.billing.model;

/**
 * A product of the store as the game shows it: the price as the store shows it (e.g. "$4.99") and
 * its amount with two decimals ("4.99").
 */
public class ProductInfo {
    private final String currency;
    private final String price;
    private final String priceAmount;
    private final String productId;
    private final String title;
    /** 0 a one-time product, 1 a subscription. */
    private final int productType;

    public ProductInfo(String currency, String price, String priceAmount, String productId, String title, int productType) {
        this.currency = currency;
        this.price = price;
        this.priceAmount = priceAmount;
        this.productId = productId;
        this.title = title;
        this.productType = productType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public int getProductType() {
        return productType;
    }
}
