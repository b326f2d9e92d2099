package com.ralvenor.sdk.base.interfaces.plugin;

import android.app.Activity;

import com.ralvenor.sdk.base.listener.PayResultListener;

import java.util.HashMap;

/**
 * The PayResultListener given to init receives the purchase, consume, cancel and report outcomes
 * for both pay and repairOrder.
 */
public interface GooglePayPlatform {


    /**
     * Google主动查询是否存在阻塞的订单
     * @param activity
     */
    void repairOrder(Activity activity);



    /**
     * 初始化了GooglePayBillingSDK
     * @param context
     * @param listener
     */
    void init(Activity context, PayResultListener listener);


    /**
     * 开始创建订单并出初始化订单信息
     * @param activity
     */
    void pay(Activity activity, HashMap<String, String> map);


}
