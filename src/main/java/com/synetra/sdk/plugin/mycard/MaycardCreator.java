/*
 * Factory that supplies MyCardManager as a new PayPlatform implementation.
 */
package com.synetra.sdk.plugin.mycard;

import com.ralvenor.sdk.base.interfaces.plugin.PayPlatform;

public class MaycardCreator {
    public static PayPlatform create() {
        return new MyCardManager();
    }
}
