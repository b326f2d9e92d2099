package com.ralvenor.stubserver;

/**
 * Stand-in helper: one order created by {@code v1/sdk/pay} on the platform server stand-in
 * ({@link PlatformServer}).
 */
public class Order {
    private final String orderId;
    private final String cpOrderId;
    private final String appId;
    private final String userId;
    private final String sdk;
    private final int price;
    private final String goodsName;
    private final String goodsId;
    private final String productId;
    private final String roleId;
    private final String serverId;
    private final String gameNotifyUrl;
    private final String notifyUrl;
    private final String currency;
    private final String authCode;
    private final boolean firstCharge;
    private final long createdAt = System.currentTimeMillis();
    private volatile boolean paid;
    private volatile long paidAt;
    private volatile String googleOrderId;
    private volatile String purchaseToken;
    private volatile String googleJson;

    Order(String orderId, String cpOrderId, String appId, String userId, String sdk, int price,
          String goodsName, String goodsId, String productId, String roleId, String serverId,
          String gameNotifyUrl, String notifyUrl, String currency, String authCode, boolean firstCharge) {
        this.orderId = orderId;
        this.cpOrderId = cpOrderId;
        this.appId = appId;
        this.userId = userId;
        this.sdk = sdk;
        this.price = price;
        this.goodsName = goodsName;
        this.goodsId = goodsId;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.gameNotifyUrl = gameNotifyUrl;
        this.notifyUrl = notifyUrl;
        this.currency = currency;
        this.authCode = authCode;
        this.firstCharge = firstCharge;
    }

    /** The platform order id (handed out as pay_param.order_id / order_id, pf_order_id). */
    public String getOrderId() {
        return orderId;
    }

    /** The game's own order id (the order_id parameter sdk/pay was sent). */
    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /** google or mycard. */
    public String getSdk() {
        return sdk;
    }

    /** The price as sent, in cents of a US dollar. */
    public int getPrice() {
        return price;
    }

    public double getUsdAmount() {
        return price / 100.0;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getProductId() {
        return productId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }

    /** The game's notify_url parameter (kept, never called). */
    public String getGameNotifyUrl() {
        return gameNotifyUrl;
    }

    /** The notify URL this server handed out for the order. */
    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getCurrency() {
        return currency;
    }

    /** MyCard's auth code (null for Google orders). */
    public String getAuthCode() {
        return authCode;
    }

    /** True when is_first_charge was 1 in the reply that created it. */
    public boolean isFirstCharge() {
        return firstCharge;
    }

    public boolean isPaid() {
        return paid;
    }

    public long getPaidAt() {
        return paidAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** Google's order id, from the google_json that paid it or named it. */
    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getGoogleJson() {
        return googleJson;
    }

    void markPaid() {
        if (!paid) {
            paid = true;
            paidAt = System.currentTimeMillis();
        }
    }

    void setGooglePurchase(String googleOrderId, String purchaseToken, String googleJson) {
        if (googleOrderId != null && googleOrderId.length() > 0) {
            this.googleOrderId = googleOrderId;
        }
        if (purchaseToken != null && purchaseToken.length() > 0) {
            this.purchaseToken = purchaseToken;
        }
        if (googleJson != null && googleJson.length() > 0) {
            this.googleJson = googleJson;
        }
    }

    @Override
    public String toString() {
        return "Order{" + orderId + ", cp=" + cpOrderId + ", " + sdk + ", user=" + userId + ", price=" + price
                + ", paid=" + paid + "}";
    }
}
