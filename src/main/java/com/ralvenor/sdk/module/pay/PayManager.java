/*
 * Drives Google Play purchases through GooglePayPlugin and reports their results to the game
 * server and to Facebook and Firebase analytics. googlePay records each order's channel map under
 * its cpOrderID and saves the notify URL before starting the purchase. The listener registered in
 * init later looks the order up by that id to compute the amount and log events. It also posts the
 * purchase token as a notification and, after consumption, asks the server to ship through
 * informShipments. repairOrder resends notifications still stored on the device and lets the
 * plugin recover unfinished purchases. init must be called before googlePay so the listener is in
 * place.
 */
package com.ralvenor.sdk.module.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.listener.PayResultListener;
import com.ralvenor.sdk.base.model.pay.GooglePayConfig;
import com.ralvenor.sdk.base.model.pay.GooglePayInfo;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.plugin.FacebookPlugin;
import com.ralvenor.sdk.plugin.FirebasePlugin;
import com.ralvenor.sdk.plugin.GooglePayPlugin;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.service.TzService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private static PayManager instance;

    public static byte[] lock = new byte[0];

    /**
     * Lazily creates the single shared instance, rechecking inside the lock so two racing threads
     * do not both create one.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Channel maps keyed by cpOrderID; googlePay puts entries, the purchase and consume callbacks
     * read them, and no shown code removes them.
     */
    private Map<String, HashMap<String, String>> orderMap = new HashMap<String, HashMap<String, String>>();
    /**
     * cpOrderIDs of first-charge orders; an id is removed once its first-purchase events are
     * logged, so a later success for the same id logs them again only if googlePay adds it again.
     */
    private List<String> firstChargeList = new ArrayList<String>();

    /***
     * 初始化
     * @param activity
     */
    public void init(Activity activity) {
        GooglePayPlugin.getInstance().init(activity, new PayResultListener() {
            @Override
            public void onCancel() {
            }

            /***
             * 支付成功回调
             * @param info
             */
            @Override
            public void onPurchasesSuccess(GooglePayInfo info) {
                // First-purchase events need both a first-charge mark and a stored channel map;
                // without the map nothing is logged and the id stays in the list.
                if (firstChargeList.contains(info.getCpOrderId())) {
                    if (orderMap.containsKey(info.getCpOrderId())) {
                        Map<String, String> map = orderMap.get(info.getCpOrderId());
                        // The map's price is in cents, so "499" gives 4.99; a missing or
                        // non-numeric price makes Double.valueOf throw.
                        Double purchaseAmount = Double.valueOf(map.get("price")) / 100;
                        Bundle param_one = new Bundle();
                        param_one.putString("price", BigDecimal.valueOf(purchaseAmount) + "");
                        param_one.putString("fb_currency", "USD");
                        FacebookPlugin.getInstance().logEvent(activity, "Subscribe", purchaseAmount, param_one);

                        Bundle param_two = new Bundle();
                        param_two.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                        param_two.putString("price", BigDecimal.valueOf(purchaseAmount) + "");
                        param_two.putString("currency", "USD");
                        param_two.putDouble("value", purchaseAmount);
                        FirebasePlugin.getInstance().logEvent(activity, "first_purchase", param_two);
                        firstChargeList.remove(info.getCpOrderId());
                    }
                }

                if (orderMap.containsKey(info.getCpOrderId())) {
                    Map<String, String> map = orderMap.get(info.getCpOrderId());
                    Double purchaseAmount = Double.valueOf(map.get("price")) / 100;
                    Log.e("ralvenorSdk", "price:" + purchaseAmount);
                    // The test is strictly above 0.99, so a 0.99 purchase is skipped and 1.00 is
                    // logged.
                    if (purchaseAmount > 0.99) {

                        Bundle param_one = new Bundle();
                        param_one.putString("price", BigDecimal.valueOf(purchaseAmount) + "");
                        param_one.putString("fb_currency", "USD");
                        FacebookPlugin.getInstance().logEvent(activity, "fb_mobile_add_to_wishlist", purchaseAmount, param_one);


                        Bundle param_two = new Bundle();
                        param_two.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                        param_two.putString("price", BigDecimal.valueOf(purchaseAmount) + "");
                        param_two.putString("currency", "USD");
                        param_two.putDouble("value", purchaseAmount);
                        FirebasePlugin.getInstance().logEvent(activity, "DPurchase", param_two);
                    }
                }
                // Runs for every successful purchase, whether or not the order is in orderMap, and
                // posts the purchase token and original JSON as a notification tied to the Google
                // order id.
                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("token", info.getPurchaseToken());
                paramsMap.put("google_json", info.getOriginalJson());
                sendNotification(activity,paramsMap,info.getGoogleOrderId());
            }

            @Override
            public void onPurchasesFail(Bundle data) {
            }

            @Override
            public void onConsumeSuccess(GooglePayInfo info) {
                // Logs the purchase with the stored cpOrderID and productId; requireNonNull makes
                // a missing price throw a NullPointerException here.
                if (orderMap.containsKey(info.getCpOrderId())) {
                    Map<String, String> map = orderMap.get(info.getCpOrderId());
                    Bundle param = new Bundle();
                    param.putString("orderId", map.get("cpOrderID"));
                    param.putString("orderNo", map.get("productId"));
                    param.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                    double purchaseAmount = Double.parseDouble(Objects.requireNonNull(map.get("price"))) / 100;
                    LogHelper.w("[billing] message:" + param.toString() + ",purchaseAmount:" + purchaseAmount);
                    FacebookPlugin.getInstance().logEvent(activity, "logPurchase", purchaseAmount, param);

                    Bundle param_one = new Bundle();
                    param_one.putString("orderId", map.get("cpOrderID"));
                    param_one.putString("orderNo", map.get("productId"));
                    param_one.putString("UserId", String.valueOf(Global.getInstance().getUser_id()));
                    param_one.putString("price", BigDecimal.valueOf(purchaseAmount) + "");
                    FirebasePlugin.getInstance().logEvent(activity, "googlePurchase", param_one);
                }
                // Shipment is requested only after consumption succeeds, and for every consumed
                // purchase, even one not in orderMap.
                informShipments(activity,info);

                // Both consume outcomes close the payment dialog and, in cashier mode, the
                // activity saved by the last googlePay call.
                if(payDialog !=null && payDialog.isShowing()){
                    payDialog.dismiss();
                }
                if (isCashier && mActivity != null&& !mActivity.isFinishing()){
                    mActivity.finish();
                }
            }

            @Override
            public void onConsumeFail(Bundle data) {
                if(payDialog !=null && payDialog.isShowing()){
                    payDialog.dismiss();
                }
                if (isCashier && mActivity != null&& !mActivity.isFinishing()){
                    mActivity.finish();
                }
            }

            @Override
            public void report(int code, String error) {
                LogHelper.w("[billing] report == " + code);
                // Passes the plugin's status codes and messages to the SDK log unchanged.
                SDKInfo.sdkLog(activity, code, error);
            }
        });
    }


    /**
     * Activity from the most recent googlePay call; it is finished after consumption only in
     * cashier mode.
     */
    private Activity mActivity;

    /**
     * Only the dialog overload of googlePay sets this; the cashier overload leaves the previous
     * value in place.
     */
    private Dialog payDialog;

    /**
     * Only the cashier overload sets this; the dialog overload keeps whatever the last cashier
     * call stored.
     */
    private boolean isCashier = false;

    /***
     * google支付
     * @param activity
     * @param channelMap
     * @param firstCharge
     * @param payDialog
     */
    public void googlePay(Activity activity, HashMap<String, String> channelMap, int firstCharge, Dialog payDialog) {
        mActivity = activity;
        this.payDialog = payDialog;
        // Keyed by cpOrderID so the listener callbacks, which receive that id in GooglePayInfo,
        // can find the order's price and product; a repeated id replaces the earlier map.
        orderMap.put(channelMap.get("cpOrderID"), channelMap);
        // Saves the notify URL that informShipments reads back later, so it holds the most recent
        // order's URL.
        SDKInfo.setGoogleUrl(activity, channelMap.get("notify_url"));
        // Only the value 1 marks a first charge.
        if (firstCharge == 1) {
            firstChargeList.add(channelMap.get("cpOrderID"));
        }
        GooglePayPlugin.getInstance().pay(activity, channelMap);
    }

    /***
     * 收银台支付
     * @param activity
     * @param channelMap
     * @param firstCharge
     * @param mIsCashier
     */
    public void googlePay(Activity activity, HashMap<String, String> channelMap, int firstCharge,boolean mIsCashier) {
        mActivity = activity;
        isCashier = mIsCashier;
        orderMap.put(channelMap.get("cpOrderID"), channelMap);
        SDKInfo.setGoogleUrl(activity, channelMap.get("notify_url"));
        if (firstCharge == 1) {
            firstChargeList.add(channelMap.get("cpOrderID"));
        }
        GooglePayPlugin.getInstance().pay(activity, channelMap);
    }

    /****
     * 商品补单
     * @param activity
     */
    public void repairOrder(Activity activity) {
        // The stored notifications form one JSON object whose values are JSON strings, each
        // holding orderID, PurchaseToken and OriginalJson.
        String jsonString = GooglePayConfig.getNotificationSP(activity);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject notifications = new JSONObject(jsonString);
                Iterator<String> iterator = notifications.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    LogHelper.w("[billing] repairOrder Notification : " + key);
                    // Each value is parsed as its own JSON object; a value that is not valid JSON
                    // stops the loop and goes to the catch below.
                    JSONObject jsonObject = new JSONObject(notifications.optString(key));
                    String orderID = jsonObject.optString("orderID");
                    String purchaseToken = jsonObject.optString("PurchaseToken");
                    String originalJson = jsonObject.optString("OriginalJson");
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("token", purchaseToken);
                    paramsMap.put("google_json", originalJson);
                    sendNotification(activity,paramsMap,orderID);
                }
            } catch (JSONException e) {
                // A malformed stored record is rethrown unchecked, so the caller gets an exception
                // and the plugin repair step below is not reached.
                throw new RuntimeException(e);
            }
        }
        // Runs after the stored notifications are resent, or straight away when none are stored.
        GooglePayPlugin.getInstance().repairOrder(activity);
    }

    /**
     * Retry budget for informShipments, shared by all orders rather than kept per order.
     */
    int reSendTime = 5;

    /***
     * NOTIFICATION
     * @param activity
     * @param paramsMap
     */
    private void sendNotification(Activity activity, Map<String, Object> paramsMap,String orderID) {
        // Posts to the notification endpoint with the app id appended, on a new thread so the
        // network call stays off the caller's thread.
        new Thread(() -> HttpRequest.sendPost(TzApi.NOTIFICATION+Global.getInstance().getAppId(),
                AppUtil.createLinkStringByGet(paramsMap),
                new CallBackUtil() {

                    @Override
                    public void onResponse(String response) {
                        // Any reply clears the stored record for this order id, so repairOrder
                        // will not send it again.
                        GooglePayConfig.removeNatification(activity,orderID);
                    }

                    @Override
                    public void onFailure(int error, String errorMsg) {
                        // Error 0 keeps the record for a later repairOrder; a non-zero error drops
                        // it.
                        if (error != 0) {
                            GooglePayConfig.removeNatification(activity,orderID);
                        }
                    }
                })).start();
    }

    /***
     * 通知发货
     * @param activity
     * @param info
     */
    final void informShipments(Activity activity, GooglePayInfo info) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", info.getPurchaseToken());
        paramsMap.put("google_json", info.getOriginalJson());
        // The URL is the one googlePay saved with setGoogleUrl, read back through TzService's
        // context.
        String url = SDKInfo.getGoogleUrl(TzService.getInstance().context);
        new Thread(() -> HttpRequest.sendPost(url, AppUtil.createLinkStringByGet(paramsMap),
                new CallBackUtil() {
                    @Override
                    public void onResponse(String response) {
                        SDKInfo.sdkLog(activity, 915, info.getOriginalJson());
                        // Success removes the saved order info under the Google order id.
                        GooglePayConfig.removeOrderInfo(activity, info.getGoogleOrderId());
                    }

                    @Override
                    public void onFailure(int error, String errorMsg) {
                        SDKInfo.sdkLog(activity, 916, info.getOriginalJson() + ";Error:" + error + ";errorMsg" + errorMsg);
                        ToastUtil.toastLongMessage(activity, errorMsg);
                        // A non-zero error counts as final and drops the order info; only error 0
                        // is retried.
                        if (error != 0) {
                            GooglePayConfig.removeOrderInfo(activity, info.getGoogleOrderId());
                        } else {
                            // With the counter at 5 and only this order failing, it retries at 5,
                            // 4, 3, 2 and 1, so up to six sends; at 0 it resets to 5 and stops,
                            // leaving the full budget for the next call.
                            if (reSendTime == 0){
                                reSendTime = 5;
                            } else {
                                reSendTime--;
                                // Waits 15 seconds on the main looper, then sends again on a fresh
                                // thread.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        informShipments(activity, info);
                                    }
                                }, 15000);
                            }
                        }
                    }
                })).start();
    }
}
