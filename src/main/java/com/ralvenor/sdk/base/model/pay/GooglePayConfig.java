/*
 * Persists two maps of pending billing records in the preferences file named by
 * Constants.PREFS_NAME, one under ORDER_INFO and one under NOTIFICATION. Each map is a JSON object
 * keyed by orderID, and each value is the full order JSON stored as a string, so readers must
 * parse twice. The set methods read the stored text, insert or replace one entry and write the
 * whole object back. The remove methods delete one key the same way, and both log the stored text
 * before and after.
 */
package com.ralvenor.sdk.base.model.pay;

import android.content.Context;
import android.text.TextUtils;

import com.ralvenor.sdk.base.model.Constants;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.SharePrefController;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayConfig extends SharePrefController {


    /**
     * These keys are public and non-final, so reassigning one redirects later reads and writes and
     * leaves old data under the former key.
     */
    public static String ORDER_INFO = "order_info_key";

    public static String NOTIFICATION = "notification_key";


    private static void putOrderInfoSP(Context mContext, String orderInfo) {
        putStringData(Constants.PREFS_NAME, mContext, ORDER_INFO, orderInfo);
    }

    public static String getOrderInfoSP(Context mContext) {
        // Passes an empty default, which the set and remove methods check with TextUtils.isEmpty
        // to mean no map yet.
        return getStringData(Constants.PREFS_NAME, mContext, ORDER_INFO, "");
    }

    private static void putNotificationSP(Context mContext, String orderInfo) {
        putStringData(Constants.PREFS_NAME, mContext, NOTIFICATION, orderInfo);
    }

    public static String getNotificationSP(Context mContext) {
        return getStringData(Constants.PREFS_NAME, mContext, NOTIFICATION, "");
    }



    /**
     * Upserts by orderID. A stored {"A1":"{...}"} plus an order with orderID B2 gives
     * {"A1":"{...}","B2":"{\"orderID\":\"B2\",...}"}, and a second call with B2 replaces only that
     * value.
     */
    public static void setOrderInfo(Context mContext,JSONObject orderInfo) {
        LogHelper.w("[billing] setOrderInfo1 == " + getOrderInfoSP(mContext));

        try {
            JSONObject object;
            if (TextUtils.isEmpty(getOrderInfoSP(mContext))) {
                object = new JSONObject();
            } else {
                object = new JSONObject(getOrderInfoSP(mContext));
            }

            // isNull is true for an absent key or JSON null. Either branch ends with one entry for
            // this orderID holding the newest order text.
            if (object.isNull(orderInfo.optString("orderID"))) {
                object.put(orderInfo.optString("orderID"), orderInfo.toString());
            } else {
                object.remove(orderInfo.optString("orderID"));
                object.put(orderInfo.optString("orderID"), orderInfo.toString());
            }

            putOrderInfoSP(mContext, object.toString());

            LogHelper.w("[billing] setOrderInfo2 == " + getOrderInfoSP(mContext));
        } catch (JSONException e) {
            // If the stored text fails to parse, the error is rethrown unchecked before any write
            // happens, so the stored map is not replaced.
            throw new RuntimeException(e);
        }
    }

    /**
     * cpOrderID must equal the orderID used when the entry was set. An unknown id leaves the map's
     * contents unchanged, though the map is still rewritten.
     */
    public static void removeOrderInfo(Context mContext,String cpOrderID) {

        LogHelper.w("[billing] removeOrderInfo1 == " + getOrderInfoSP(mContext));

        // Returning here avoids parsing empty text, which JSONObject rejects.
        if (TextUtils.isEmpty(getOrderInfoSP(mContext))) {
            return;
        }
        try {
            JSONObject object = new JSONObject(getOrderInfoSP(mContext));
            object.remove(cpOrderID);
            putOrderInfoSP(mContext, object.toString());
            LogHelper.w("[billing] removeOrderInfo2 == " + getOrderInfoSP(mContext));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same upsert as setOrderInfo but on the NOTIFICATION map, so one order can sit in both maps
     * and each entry needs its own removal.
     */
    public static void setNotification(Context mContext,JSONObject orderInfo) {
        LogHelper.w("[billing] setNotification1 == " + getNotificationSP(mContext));

        try {
            JSONObject object;
            if (TextUtils.isEmpty(getNotificationSP(mContext))) {
                object = new JSONObject();
            } else {
                object = new JSONObject(getNotificationSP(mContext));
            }

            if (object.isNull(orderInfo.optString("orderID"))) {
                object.put(orderInfo.optString("orderID"), orderInfo.toString());
            } else {
                object.remove(orderInfo.optString("orderID"));
                object.put(orderInfo.optString("orderID"), orderInfo.toString());
            }

            putNotificationSP(mContext, object.toString());
            LogHelper.w("[billing] setNotification2 == " + getNotificationSP(mContext));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors removeOrderInfo for the NOTIFICATION map, including the early return on empty text
     * and the unchecked rethrow.
     */
    public static void removeNatification(Context mContext,String cpOrderID) {
        LogHelper.w("[billing] removeNatification1 == " + getNotificationSP(mContext));
        if (TextUtils.isEmpty(getNotificationSP(mContext))) {
            return;
        }
        try {
            JSONObject object = new JSONObject(getNotificationSP(mContext));
            object.remove(cpOrderID);
            putNotificationSP(mContext, object.toString());
            LogHelper.w("[billing] removeNatification2 == " + getNotificationSP(mContext));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

}
