/*
 * Runs the MyCard payment flow through one shared instance. mycardPay stores the order's auth
 * code, order id and notify URL in fields and hands the channel map to MyCardPlugin. On success it
 * starts OrderCheck polling, optionally POSTs the auth code to the notify URL and finishes the
 * activity. OrderCheck queries the order-info endpoint on a worker thread and retries on the main
 * looper until the server reports the order finished or the retry budget from Global runs out.
 * Once payment is confirmed it logs purchase events to Facebook and Firebase. init must run before
 * mycardPay, and the host activity must forward onActivityResult so the plugin sees its result.
 */
package com.ralvenor.sdk.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.interfaces.IError;
import com.ralvenor.sdk.base.listener.PublicResultListener;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.plugin.MyCardPlugin;
import com.ralvenor.sdk.ui.core.SDKInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPayManager {
    private static OtherPayManager instance;
    public static byte[] lock = new byte[0];
    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static OtherPayManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OtherPayManager();
                }
            }
        }
        return instance;
    }

    private Map<String, HashMap<String, String>> orderMap = new HashMap<String, HashMap<String, String>>();
    /**
     * Order ids that mycardPay marked as a first charge; OrderCheck checks this list to decide
     * whether to also log first-purchase events, and entries are added here but never removed.
     */
    List<String> firstChargeList = new ArrayList<String>();

    /***
     * init
     * @param activity
     */
    public void init(Activity activity){
        // Must be called before mycardPay so the plugin is set up for this activity.
        MyCardPlugin.getInstance().init(activity);
    }

    /**
     * These are fields rather than locals, so the success callback and its worker thread read the
     * values of the latest mycardPay call; a second call before the first one's callback
     * overwrites them.
     */
    String auth_code;
    String order_id;
    String notify_url;

    public void mycardPay(Activity activity, HashMap<String, String> channelMap, int price, int firstCharge){
        auth_code = channelMap.get("auth_code");
        order_id = channelMap.get("order_id");
        notify_url = channelMap.get("notify_url");
        this.price = price;
        this.currency = channelMap.get("currency");
        // Only the value 1 marks a first charge; any other value leaves the order out of the list.
        if (firstCharge == 1){
            firstChargeList.add(order_id);
        }
        MyCardPlugin.getInstance().pay(activity, channelMap, new PublicResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                SDKInfo.sdkLog(activity,921,"");
                // Polling starts with attempt number 0, so the first status request goes out at
                // once on a new thread.
                OrderCheck(activity, order_id, 0);
                // The notify POST is sent only when both the auth code and the notify URL are
                // non-empty; otherwise only polling runs.
                if (!TextUtils.isEmpty(auth_code)) {
                    // Runs on a new thread so the HTTP call stays off the callback's thread; the
                    // activity is finished below without waiting for this reply.
                    new Thread(() -> {
                        if (!TextUtils.isEmpty(notify_url)) {
                            Map<String, Object> paramsMap = new HashMap<>();
                            paramsMap.put("auth_code", auth_code);
                            paramsMap.put("order_id", order_id);
                            // The body is the auth code and order id, joined into a query string
                            // by createLinkStringByGet.
                            HttpRequest.sendPost(notify_url,
                                    AppUtil.createLinkStringByGet(paramsMap),
                                    new CallBackUtil() {

                                        @Override
                                        public void onResponse(String response) {
                                            SDKInfo.sdkLog(activity,964,"");
                                        }

                                        @Override
                                        public void onFailure(int error, String errorMsg) {
                                            SDKInfo.sdkLog(activity,965,"");
                                            ToastUtil.toastLongMessage(activity, errorMsg);
                                        }
                                    });
                        }
                    }).start();
                }
                // Closes the payment activity once success is reported, unless it is already
                // finishing.
                if (activity != null && !activity.isFinishing()){
                    activity.finish();
                }
            }
            @Override
            public void onFail(int code, String error) {
                // Only the failure and cancel codes log and show a toast; any other code is
                // ignored.
                switch (code){
                    case IError.PAY_FAILD:
                        SDKInfo.sdkLog(activity,922,"");
                        ToastUtil.toastLongMessage(activity,activity.getResources().getString(FileUtil.getResIdFromFileName(activity, "string", "tz_pay_fail_two")));
                        break;
                    case IError.PAY_CANCEL:
                        SDKInfo.sdkLog(activity,923,"");
                        ToastUtil.toastLongMessage(activity,activity.getResources().getString(FileUtil.getResIdFromFileName(activity, "string", "tz_pay_cancel")));
                        break;
                }
            }
        });
    }


    /**
     * Forwards the host activity's result to MyCardPlugin, which needs it to complete the payment
     * started by pay.
     */
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        MyCardPlugin.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }


    /**
     * Polls the order status. Each attempt sends its request from a new thread, and while the
     * order is unfinished, the request fails or the reply has no data, the next attempt for the
     * same order id is scheduled on the main looper.
     */
    public void OrderCheck(Context context, String orderId, int n) {
        Log.v("ralvenorSdk","第" + n + "次请求，订单号：" + orderId);
        int razer_pay_retry_total = Global.getInstance().getRazer_pay_retry_total();
        int razer_pay_retry_span = Global.getInstance().getRazer_pay_retry_span();
        // Attempts are numbered from 0 and this check stops after number razer_pay_retry_total, so
        // a total of 3 allows up to 4 requests; with a span of 5 they come about 5 seconds after
        // each failed or unfinished reply.
        if (n > razer_pay_retry_total) {
            return;
        }
        // Both retry paths capture this value, so the next scheduled call carries the incremented
        // attempt number.
        int j = n + 1;
        Runnable r = () -> {
            Map<String, Object> map = new HashMap<>();
            map.put("order_id", orderId);
            map.put("token", Global.getInstance().getToken());
            map.put("user_id", Global.getInstance().getUser_id());
            map.put("channel_id", Global.getInstance().getChannel_id());
            map.put("app_id", Global.getInstance().getAppId());
            Log.v("ralvenorSdk",map.toString());
            // The query carries the order id plus the session token, user, channel and app ids,
            // read from Global when the attempt runs.
            HttpRequest.sendGet(TzApi.ORDER_INFO, AppUtil.createLinkStringByGet(map), new CallBackUtil() {
                @Override
                public void onResponse(String response) {
                    Log.v("ralvenorSdk","成功"+response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getJSONObject throws when data is missing or not an object, which sends
                        // the reply to the catch block and on to a retry.
                        JSONObject data = jsonObject.getJSONObject("data");
                        String pf_order_id = data.optString("pf_order_id");
                        String product_name = data.optString("product_name");
                        double usd_amount = data.optDouble("usd_amount", 0);
                        String currency_code = data.optString("currency_code");
                        // A missing pay_finish reads as 0, meaning unfinished, so polling
                        // continues.
                        int pay_finish = data.optInt("pay_finish", 0);
                        // A finished order ends polling, because this branch schedules no further
                        // attempt.
                        if (pay_finish > 0) {
                            // This checks the order_id field set by the latest mycardPay call, not
                            // the orderId argument of this attempt.
                            if (firstChargeList.contains(order_id)) {
                                Bundle param_one = new Bundle();
                                param_one.putString("fb_currency", "USD");
                                FacebookPlugin.getInstance().logEvent(context, "Subscribe", usd_amount, param_one);
                                Bundle param_two = new Bundle();
                                param_two.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                param_two.putString("currency", "USD");
                                param_two.putDouble("value", usd_amount);
                                FirebasePlugin.getInstance().logEvent(context, "first_purchase", param_two);
                            }
                            // Purchase events are logged only for amounts of at least 1 USD; a
                            // missing usd_amount reads as 0 and logs nothing here.
                            if (usd_amount >= 1) {
                                Log.v("ralvenorSdk","进行上报"+usd_amount);
                                Bundle param_three = new Bundle();
                                param_three.putString("price", usd_amount + "");
                                param_three.putString("fb_currency", "USD");
                                FacebookPlugin.getInstance().logEvent(context, "Subscribe", usd_amount, param_three);
                                Bundle param_four = new Bundle();
                                param_four.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                                param_four.putString("price", usd_amount + "");
                                param_four.putString("currency", "USD");
                                param_four.putDouble("value", usd_amount);
                                FirebasePlugin.getInstance().logEvent(context, "DPurchase", param_four);
                            }
                        } else {
                            // Posting to the main looper keeps the wait off the worker thread;
                            // razer_pay_retry_span is in seconds and is converted to milliseconds.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    OrderCheck(context, orderId, j);
                                }
                            }, razer_pay_retry_span * 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // 返回内容不对时和请求失败一样重试
                        onFailure(0, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int error, String errorMsg) {
                    Log.v("ralvenorSdk",error+errorMsg);
                    // Every HTTP failure schedules the next attempt, whatever its error code; only
                    // the attempt limit at the top ends the cycle.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OrderCheck(context, orderId, j);
                        }
                    }, razer_pay_retry_span * 1000);
                }
            });
        };
        // Each attempt, including retries fired from the main looper, opens its own thread for the
        // request.
        new Thread(r).start();
    }

    private int price;
    private String currency;
}
