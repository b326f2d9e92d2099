/*
 * Contract for a payment provider. pay takes the order fields as a string map and a per-call
 * listener, while init and onActivityResult take the Activity.
 */
package com.ralvenor.sdk.base.interfaces.plugin;

import android.app.Activity;
import android.content.Intent;

import com.ralvenor.sdk.base.listener.PublicResultListener;

import java.util.HashMap;

public interface PayPlatform {
    /**
     * 支付
     */
    void pay(Activity activity, HashMap<String, String> map, PublicResultListener listener);

    void init(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


}
