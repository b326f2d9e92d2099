package com.synetra.sdk.plugin.googlePay;

import com.ralvenor.sdk.base.interfaces.plugin.GooglePayPlatform;

public class PayPlatformCreator {
    /**
     * Returns the one GooglePayManager, so init, pay and repairOrder share its billing client.
     */
    public static GooglePayPlatform create() {
        return GooglePayManager.getInstance();
    }
}
