// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing). It does
// not reach Google Play: connecting succeeds, every product id is in the store, and every answer
// comes on the main thread after the call returns. Unpaid by default: a purchase flow ends with
// USER_CANCELED. Only test code calls setPaidForTests(true); a purchase then ends OK with a
// consumable Purchase (order id, purchase token, original JSON) that stays owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    private static final String TAG = "BillingClient";

    private static volatile boolean paidForTests = false;

    /** The store account's purchases not consumed yet (kept for the process). */
    private static final List<Purchase> owned = new ArrayList<Purchase>();

    /** For tests only: makes purchase flows answer paid. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /**
     * For tests only: a purchase left unconsumed, as from an earlier run, for repairOrder to find.
     */
    public static Purchase addOwnedPurchaseForTests(String packageName, String productId, String obfuscatedAccountId) {
        Purchase purchase = newPurchase(packageName, productId, obfuscatedAccountId);
        synchronized (owned) {
            owned.add(purchase);
        }
        return purchase;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here, unlike the library, where the client uses it to bind to the
     * Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect in this stub; in the library it opts the client in to pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always succeeds on a later main-loop turn, and this stub never reports a disconnect, while
     * the library's connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    /**
     * Every non-empty product id gets details here, while the library returns only products set up
     * in the Play Console.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> list = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (product.getProductId() != null && product.getProductId().length() > 0) {
                list.add(new ProductDetails(product.getProductId()));
            }
        }
        final BillingResult result = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, list);
            }
        });
    }

    /**
     * No purchase screen is shown: the listener's outcome depends only on paidForTests and the
     * owned list, not on anything a user does.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.getProductDetailsParamsList().isEmpty()) return result(BillingResponseCode.DEVELOPER_ERROR);
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Log.i(TAG, "launchBillingFlow " + productId + ", paid: " + paidForTests);

        final BillingResult answer;
        final List<Purchase> purchases;
        if (!paidForTests) {
            answer = result(BillingResponseCode.USER_CANCELED);
            purchases = null;
        } else if (ownedPurchase(productId) != null) {
            // 同一商品未消耗前不能再买
            answer = result(BillingResponseCode.ITEM_ALREADY_OWNED);
            purchases = null;
        } else {
            Purchase purchase = newPurchase(activity.getPackageName(), productId, params.getObfuscatedAccountId());
            synchronized (owned) {
                owned.add(purchase);
            }
            answer = result(BillingResponseCode.OK);
            purchases = Collections.singletonList(purchase);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) purchasesUpdatedListener.onPurchasesUpdated(answer, purchases);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        boolean removed = false;
        synchronized (owned) {
            Iterator<Purchase> it = owned.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(token)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        final BillingResult answer = result(!ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<Purchase>();
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (owned) {
                list.addAll(owned);
            }
        }
        final BillingResult answer = result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(answer, list);
            }
        });
    }

    private static Purchase ownedPurchase(String productId) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getProductId().equals(productId)) return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in billing: code " + code);
    }

    /** A purchase as Google Play reports it: order id "GPA.nnnn-nnnn-nnnn-nnnnn". */
    private static Purchase newPurchase(String packageName, String productId, String obfuscatedAccountId) {
        Random random = new Random();
        String orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", ""));
            if (obfuscatedAccountId != null) json.put("obfuscatedAccountId", obfuscatedAccountId);
            json.put("quantity", 1);
            json.put("acknowledged", false);
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
