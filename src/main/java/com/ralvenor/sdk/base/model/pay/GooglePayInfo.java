/*
 * Immutable record of one Google purchase tied to the game's order, with all four strings fixed at
 * construction and only read afterwards.
 */
package com.ralvenor.sdk.base.model.pay;

/**
 * 一笔谷歌支付：游戏订单号、谷歌订单号、购买 token 和谷歌返回的原始 json
 */
public class GooglePayInfo {

    private String cpOrderId;
    private String googleOrderId;
    private String purchaseToken;
    private String originalJson;

    /**
     * No argument is checked, so a null passed here comes back unchanged from its getter.
     */
    public GooglePayInfo(String cpOrderId, String googleOrderId, String purchaseToken, String originalJson) {
        this.cpOrderId = cpOrderId;
        this.googleOrderId = googleOrderId;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
