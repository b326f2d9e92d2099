package com.synetra.sdk.plugin.googlePay;

import com.ralvenor.sdk.base.interfaces.plugin.GooglePayPlatform;

public class PayPlatformCreator {
    /**
     * Each call returns a new GooglePayManager; GooglePayPlugin keeps the one it loads, so init,
     * pay and repairOrder share its billing client.
     */
    public static GooglePayPlatform create() {
        return new GooglePayManager();
    }
}
