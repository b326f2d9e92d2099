/*
 * Implements GooglePayPlatform on the Play Billing library with a single BillingClient. That
 * client is built lazily from the first Activity's application context, uses this object as its
 * purchase listener, and serves init, pay and repairOrder. Work that needs a connection is wrapped
 * as a BillingTask: it runs at once if the client is ready, otherwise it is queued in pendingTasks
 * until one startConnection finishes, and then it is run or failed in a batch. Purchases from
 * onPurchasesUpdated and from the leftover query both pass through toInfo and consume, and
 * GooglePayConfig stores each order before consumption starts. payingOrderId, set by pay, names
 * the order in cancel and failure results that carry no id of their own.
 */
package com.synetra.sdk.plugin.googlePay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralvenor.sdk.base.interfaces.plugin.GooglePayPlatform;
import com.ralvenor.sdk.base.listener.PayResultListener;
import com.ralvenor.sdk.base.model.pay.GooglePayConfig;
import com.ralvenor.sdk.base.model.pay.GooglePayInfo;
import com.ralvenor.sdk.base.utils.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 结算：init 连接；pay 购买 productId（cpOrderID 作 obfuscatedAccountId 随单带回）；
 * 购买成功先存单（orderID = 谷歌订单号）、回调 onPurchasesSuccess，再消耗；
 * repairOrder 消耗遗留未消耗的购买。每一步都经 report 上报。
 */
public class GooglePayManager implements GooglePayPlatform, PurchasesUpdatedListener {

    // report 的步骤码
    public static final int REPORT_CONNECTED = 950;
    /**
     * 951 is used for two cases: a setup result other than OK, with the message
     * "responseCode:debugMessage", and a lost service connection, with the message "disconnected".
     */
    public static final int REPORT_CONNECT_FAIL = 951;
    public static final int REPORT_PRODUCT_FAIL = 952;
    public static final int REPORT_LAUNCH = 953;
    public static final int REPORT_PURCHASED = 954;
    public static final int REPORT_PENDING = 955;
    public static final int REPORT_CANCEL = 956;
    public static final int REPORT_PURCHASE_FAIL = 957;
    public static final int REPORT_CONSUMED = 958;
    public static final int REPORT_CONSUME_FAIL = 959;
    /**
     * 960 is sent once per leftover query, with either "query failed code:msg" or "unconsumed N".
     * N counts every returned purchase, pending ones included.
     */
    public static final int REPORT_REPAIR = 960;

    /**
     * 连接就绪后要做的事；连接失败时 fail。
     */
    private interface BillingTask {
        /**
         * run is called directly from whenReady when the client is already ready, or from the
         * setup callback after an OK connection. fail is only ever called from the setup callback.
         */
        void run();

        void fail(BillingResult result);
    }

    private Context context;
    private BillingClient billingClient;
    private PayResultListener listener;
    /**
     * connecting and pendingTasks are both guarded by the pendingTasks lock. While connecting is
     * true, no second startConnection is issued.
     */
    private boolean connecting = false;
    private final List<BillingTask> pendingTasks = new ArrayList<>();
    /**
     * 当前购买的游戏订单号，购买结果未带回 obfuscatedAccountId 时用它。
     */
    private String payingOrderId;

    @Override
    public void init(Activity activity, PayResultListener listener) {
        // The listener is replaced on every init, and every report and result callback reads this
        // field. Events that arrive before any init reach only the log.
        this.listener = listener;
        ensureClient(activity);
        // Connects eagerly with no queued task, so the only visible effect of this setup result is
        // the 950 or 951 report.
        connect();
    }

    @Override
    public void pay(final Activity activity, HashMap<String, String> map) {
        final String productId = map.get("productId");
        final String cpOrderID = map.get("cpOrderID");
        LogHelper.w("[billing] pay productId = " + productId + ", cpOrderID = " + cpOrderID);
        // onPurchasesUpdated uses this id for its cancel and failure reports, and toInfo uses it
        // as a fallback. A later pay call replaces it.
        payingOrderId = cpOrderID;
        // ensureClient builds a client only the first time. Later activities reuse the client made
        // from the first one's application context.
        ensureClient(activity);
        whenReady(new BillingTask() {
            @Override
            public void run() {
                queryAndLaunch(activity, productId, cpOrderID);
            }

            @Override
            public void fail(BillingResult result) {
                // A failed connection becomes a purchase failure carrying the setup result's code
                // and message, so the game still receives onPurchasesFail.
                purchaseFail(cpOrderID, result.getResponseCode(), result.getDebugMessage());
            }
        });
    }

    @Override
    public void repairOrder(Activity activity) {
        ensureClient(activity);
        whenReady(new BillingTask() {
            @Override
            public void run() {
                consumeLeftovers();
            }

            @Override
            public void fail(BillingResult result) {
                // 连接失败已上报，下次登录再补
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // An OK result with a null list does not count as a success. It falls to the last branch
        // and is reported as a purchase failure with code OK.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Several purchases can arrive in one update, and each is handled on its own.
                handlePurchase(purchase);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            report(REPORT_CANCEL, payingOrderId);
            if (listener != null) listener.onCancel();
        } else {
            purchaseFail(payingOrderId, code, result.getDebugMessage());
            // 同一商品还有未消耗的购买：先补单
            if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) consumeLeftovers();
        }
    }

    /**
     * Synchronized so that two first calls cannot build two clients. Only the application context
     * is stored, not the Activity. enablePendingPurchases lets purchases in the PENDING state
     * reach onPurchasesUpdated, where handlePurchase reports them without consuming them.
     */
    private synchronized void ensureClient(Context ctx) {
        if (billingClient == null) {
            context = ctx.getApplicationContext();
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
    }

    private void whenReady(BillingTask task) {
        // When the client is not ready, the task is queued before connect is called. A connection
        // already in progress therefore picks up the task in its setup callback instead of a
        // second one being started.
        if (billingClient.isReady()) {
            task.run();
            return;
        }
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
        connect();
    }

    private void connect() {
        synchronized (pendingTasks) {
            // Returning here when already ready or connecting keeps at most one startConnection
            // outstanding at a time.
            if (connecting || billingClient.isReady()) return;
            connecting = true;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                List<BillingTask> tasks;
                synchronized (pendingTasks) {
                    connecting = false;
                    // The queue is copied and cleared under the lock, and the tasks run after the
                    // lock is released. Anything those tasks queue is therefore kept and is not
                    // removed by this clear.
                    tasks = new ArrayList<>(pendingTasks);
                    pendingTasks.clear();
                }
                boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (ok) {
                    report(REPORT_CONNECTED, "");
                } else {
                    report(REPORT_CONNECT_FAIL, result.getResponseCode() + ":" + result.getDebugMessage());
                }
                // Every task queued before this callback gets exactly one outcome: run on OK, or
                // fail with this result for any other code.
                for (BillingTask task : tasks) {
                    if (ok) task.run();
                    else task.fail(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only resets the flag and reports 951. Queued tasks are neither run
                // nor failed here; they stay queued until a later connect's setup callback.
                synchronized (pendingTasks) {
                    connecting = false;
                }
                report(REPORT_CONNECT_FAIL, "disconnected");
            }
        });
    }

    /**
     * 查商品，再拉起购买
     */
    private void queryAndLaunch(final Activity activity, final String productId, final String cpOrderID) {
        // Looks up exactly one product of type INAPP by its id.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                    report(REPORT_PRODUCT_FAIL, productId + ";" + result.getDebugMessage());
                    // An OK response with a null or empty list is turned into ITEM_UNAVAILABLE, so
                    // the game never sees a failure carrying code OK; any other code is passed on
                    // unchanged. For example, an unknown id answered with OK gives
                    // ITEM_UNAVAILABLE and "product not found: <id>".
                    int code = result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode();
                    purchaseFail(cpOrderID, code, "product not found: " + productId);
                    return;
                }
                final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(list.get(0))
                                .build()))
                        .setObfuscatedAccountId(cpOrderID)
                        .build();
                // 购买页须从主线程拉起
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingResult launch = billingClient.launchBillingFlow(activity, flowParams);
                        // 953 is reported after every launch attempt, whatever its outcome. A
                        // launch that does not return OK is additionally reported as a purchase
                        // failure.
                        report(REPORT_LAUNCH, cpOrderID + ";" + productId);
                        if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            purchaseFail(cpOrderID, launch.getResponseCode(), launch.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    private void handlePurchase(Purchase purchase) {
        // Only the PURCHASED state is stored and consumed. Any other state is reported as 955 with
        // the order id and otherwise left alone.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            // 待付款：付完会再回调，或下次补单时消耗
            report(REPORT_PENDING, purchase.getOrderId());
            return;
        }
        GooglePayInfo info = toInfo(purchase);
        JSONObject order = toOrderJson(info);
        // 先存单，通知和发货成功后由 PayManager 删除
        GooglePayConfig.setNotification(context, order);
        // A new purchase is stored both as a notification and as order info, and this happens
        // before the game hears of it or consumption starts. The leftover path stores order info
        // only.
        GooglePayConfig.setOrderInfo(context, order);
        report(REPORT_PURCHASED, info.getOriginalJson());
        if (listener != null) listener.onPurchasesSuccess(info);
        // Consumption starts as soon as onPurchasesSuccess returns and does not wait for the
        // game's delivery.
        consume(info);
    }

    private void consume(final GooglePayInfo info) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(info.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // On OK the game gets onConsumeSuccess. On any other code, onConsumeFail gets a
                // Bundle with cpOrderID, orderID, code and msg, and the purchase is left for a
                // later consumeLeftovers.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    report(REPORT_CONSUMED, info.getGoogleOrderId());
                    if (listener != null) listener.onConsumeSuccess(info);
                } else {
                    report(REPORT_CONSUME_FAIL, info.getGoogleOrderId() + ";" + result.getResponseCode() + ":" + result.getDebugMessage());
                    Bundle bundle = new Bundle();
                    bundle.putString("cpOrderID", info.getCpOrderId());
                    bundle.putString("orderID", info.getGoogleOrderId());
                    bundle.putInt("code", result.getResponseCode());
                    bundle.putString("msg", result.getDebugMessage());
                    if (listener != null) listener.onConsumeFail(bundle);
                }
            }
        });
    }

    /**
     * 补单：消耗所有已付款未消耗的购买
     */
    private void consumeLeftovers() {
        // Asks for the in-app purchases the user still owns. Already-consumed purchases are not
        // among them.
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    report(REPORT_REPAIR, "query failed " + result.getResponseCode() + ":" + result.getDebugMessage());
                    return;
                }
                report(REPORT_REPAIR, "unconsumed " + purchases.size());
                for (Purchase purchase : purchases) {
                    // Pending purchases are skipped here, but they are still counted in the
                    // "unconsumed N" report above.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                    GooglePayInfo info = toInfo(purchase);
                    // 发货成功后由 PayManager 删除
                    GooglePayConfig.setOrderInfo(context, toOrderJson(info));
                    consume(info);
                }
            }
        });
    }

    /**
     * All failure paths end here. It reports 957 as "cpOrderID;code:msg", then calls
     * onPurchasesFail with cpOrderID (which may be null), code and msg.
     */
    private void purchaseFail(String cpOrderID, int code, String msg) {
        report(REPORT_PURCHASE_FAIL, cpOrderID + ";" + code + ":" + msg);
        Bundle bundle = new Bundle();
        bundle.putString("cpOrderID", cpOrderID);
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        if (listener != null) listener.onPurchasesFail(bundle);
    }

    private GooglePayInfo toInfo(Purchase purchase) {
        String cpOrderId = purchase.getAccountIdentifiers() != null
                ? purchase.getAccountIdentifiers().getObfuscatedAccountId() : payingOrderId;
        return new GooglePayInfo(cpOrderId, purchase.getOrderId(), purchase.getPurchaseToken(), purchase.getOriginalJson());
    }

    private JSONObject toOrderJson(GooglePayInfo info) {
        JSONObject order = new JSONObject();
        try {
            // The keys use mixed case: "orderID", "PurchaseToken" and "OriginalJson". Readers of
            // the stored order need these exact spellings.
            order.put("orderID", info.getGoogleOrderId());
            order.put("PurchaseToken", info.getPurchaseToken());
            order.put("OriginalJson", info.getOriginalJson());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return order;
    }

    /**
     * Every step is logged, whether or not a listener is set, and is then forwarded to
     * listener.report when one exists.
     */
    private void report(int code, String msg) {
        LogHelper.w("[billing] report " + code + " " + msg);
        if (listener != null) listener.report(code, msg);
    }
}
