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
    /** The price as sent, in cents of a US dollar. */
    private final int price;
    private final String goodsName;
    private final String productId;
    private final String notifyUrl;
    private final String currency;
    private final String authCode;
    private volatile boolean paid;
    private volatile String googleOrderId;
    private volatile String purchaseToken;
    private volatile String googleJson;

    Order(String orderId, String cpOrderId, String appId, String userId, String sdk, int price,
          String goodsName, String productId, String notifyUrl, String currency, String authCode) {
        this.orderId = orderId;
        this.cpOrderId = cpOrderId;
        this.appId = appId;
        this.userId = userId;
        this.sdk = sdk;
        this.price = price;
        this.goodsName = goodsName;
        this.productId = productId;
        this.notifyUrl = notifyUrl;
        this.currency = currency;
        this.authCode = authCode;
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

    public double getUsdAmount() {
        return price / 100.0;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getProductId() {
        return productId;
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

    public boolean isPaid() {
        return paid;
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
        paid = true;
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
