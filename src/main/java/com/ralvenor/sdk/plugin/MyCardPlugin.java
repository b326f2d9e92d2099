/*
 * Singleton wrapper that passes init, pay and activity results to a pay-platform implementation
 * looked up by class name, doing nothing when the lookup gave null. Unlike the other pay wrapper,
 * the listener travels with each pay call, and onActivityResult forwards the activity too.
 */
package com.ralvenor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ralvenor.sdk.base.interfaces.plugin.PayPlatform;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;

import java.util.HashMap;

public class MyCardPlugin {
    private static PayPlatform platform;
    public static MyCardPlugin instance;
    public final static byte[] lock = new byte[0];

    public static MyCardPlugin getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MyCardPlugin();
                }
            }
        }

        return instance;
    }

    public MyCardPlugin() {
        platform = AppUtil.loadClass("com.synetra.sdk.plugin.mycard.MaycardCreator", PayPlatform.class);
    }

    public void init(Activity mActivity) {
        if (platform == null) return;

        platform.init(mActivity);
    }

    public void pay(Activity mActivity, HashMap<String, String> params, PublicResultListener listener) {
        if (platform == null) return;

        // If the platform is missing the listener is never called, so a caller waiting on it gets
        // no failure callback.
        platform.pay(mActivity, params, listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (platform == null) return;

        platform.onActivityResult(activity, requestCode, resultCode, data);
    }

}
