package com.ixriza.sdk.billing.model;

/**
 * A purchase the game asks for: the store's product, the game's order and goods, and the player
 * it is for (read from the game's JSON). The billing flow fills in what was paid.
 */
public class PayInfo {
    private String productId;
    /** 0 a one-time product, 1 a subscription. */
    private int productType;
    private String gameOrderSn;
    private String goodsId;
    private String goodsAmount;
    private String gameUid;
    private String serverId;
    private String zoneId;
    private String roleId;
    /** The store that takes the payment. */
    private String payChannel = "google";
    private String paidAmount;
    private String paidCurrency;

    public String getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public String getGameOrderSn() {
        return gameOrderSn;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public String getGameUid() {
        return gameUid;
    }

    public String getServerId() {
        return serverId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getPaidCurrency() {
        return paidCurrency;
    }

    public void setPaidCurrency(String paidCurrency) {
        this.paidCurrency = paidCurrency;
    }
}
