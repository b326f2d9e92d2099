/*
 * Singleton wrapper that forwards init, pay and repairOrder to a pay-platform implementation
 * loaded by class name, skipping each call when that lookup yielded null. The result listener is
 * given only to init; pay takes no listener.
 */
package com.ralvenor.sdk.plugin;

import android.app.Activity;

import com.ralvenor.sdk.base.interfaces.plugin.GooglePayPlatform;
import com.ralvenor.sdk.base.listener.PayResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;

import java.util.HashMap;

public class GooglePayPlugin {

    private static GooglePayPlatform platform;
    public static GooglePayPlugin instance;
    public final static byte[] lock = new byte[0];

    public static GooglePayPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GooglePayPlugin();
                }
            }
        }

        return instance;
    }

    public GooglePayPlugin() {
        platform = AppUtil.loadClass("com.synetra.sdk.plugin.googlePay.PayPlatformCreator", GooglePayPlatform.class);
    }


    public void init(Activity mActivity, PayResultListener listener) {
        if (platform == null) return;

        platform.init(mActivity, listener);
    }

    /**
     * params goes to the platform unchanged, and this wrapper doesn't check its keys.
     */
    public void pay(Activity mActivity, HashMap<String, String> params) {
        if (platform == null) return;

        platform.pay(mActivity, params);
    }

    /**
     * Also a silent no-op when no implementation loaded, and this class has no isInstance to test
     * for that beforehand.
     */
    public void repairOrder(Activity mActivity) {
        if (platform == null) return;

        platform.repairOrder(mActivity);
    }
}
