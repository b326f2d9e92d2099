/*
 * Builds a MyCard order request from the game's pay JSON and hands the server's order data to
 * OtherPayManager. initParam parses the extra once into payJson, initView shows the name and price
 * from it, and doBusiness sets up OtherPayManager with this activity before placing the first
 * order. Each order runs on a new thread because HttpRequest blocks. Its callback comes back on
 * the main thread to close the loading dialog and then either start payment or show the error.
 * onActivityResult passes each result on to OtherPayManager.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.module.pay.OtherPayManager;
import com.ralvenor.sdk.ui.view.CustomClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他支付（MyCard）：用 "payInfo" 下一个 sdk 为 mycard 的订单，交给 OtherPayManager 支付。
 * The order is made on opening; the MyCard button orders again after a cancel or a failure.
 * OtherPayManager finishes this screen when the payment succeeds.
 */
public class PayThreeActivity extends BaseActivity {
    private static final String TAG = "ralvenorSdk";
    // 与 Google 下单相同的字段：文字字段默认 ""，数字字段默认 0（buy_num 默认 1）
    private static final String[] TEXT_KEYS = {"order_id", "goods_name", "goods_desc", "server_name",
            "role_id", "role_name", "notify_url", "extra", "sign"};
    /**
     * Read with optInt, so a price given as the string "199" is sent as 199, while a missing or
     * non-numeric value such as "abc" is sent as 0.
     */
    private static final String[] INT_KEYS = {"price", "goods_id", "server_id", "fv", "onlineSecond", "level"};

    /**
     * Never null after initParam: bad or missing JSON leaves an empty object, so later opt calls
     * fall back to their defaults.
     */
    private JSONObject payJson;
    private View closeView, mycardBtn;
    private TextView goodsNameTxt, priceTxt;

    @Override
    public void initParam(Bundle bundle) {
        try {
            // A missing bundle, a missing key or a null value all fall back to "{}".
            payJson = new JSONObject(bundle != null ? bundle.getString("payInfo", "{}") : "{}");
        } catch (JSONException e) {
            e.printStackTrace();
            payJson = new JSONObject();
        }
    }

    @Override
    public int bindLayout() {
        return getResId("layout", "ralvenor_pay_three");
    }

    @Override
    public void initView(View view) {
        closeView = findViewById(getResId("id", "pay_three_close"));
        mycardBtn = findViewById(getResId("id", "pay_three_mycard"));
        goodsNameTxt = findViewById(getResId("id", "pay_three_goods_name"));
        priceTxt = findViewById(getResId("id", "pay_three_price"));
        goodsNameTxt.setText(payJson.optString("goods_name", ""));
        // price goes to AppUtil.changeF2Y as a string and is shown after a dollar sign; a missing
        // price passes "".
        priceTxt.setText(String.format("%s%s", "$", AppUtil.changeF2Y(getApplicationContext(), payJson.optString("price"))));
    }

    @Override
    public void setListener() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // CustomClickListener, built with 3000L, decides which taps count as single; the rest go
        // to onFastClick, which is empty, so only onSingleClick places an order.
        mycardBtn.setOnClickListener(new CustomClickListener(3000L) {
            @Override
            protected void onSingleClick(View v) {
                mycardOrder();
            }

            @Override
            protected void onFastClick() {
            }
        });
    }

    @Override
    public void doBusiness(Context mContext) {
        // MyCard 支付页以本页面为宿主，结果回到 onActivityResult
        OtherPayManager.getInstance().init(this);
        mycardOrder();
    }

    /**
     * 下 MyCard 订单，成功后调起 MyCard 支付
     */
    private void mycardOrder() {
        // The dialog is closed in both callback branches, including the JSON error path that goes
        // through onFailure.
        showDialog();
        // HttpRequest runs synchronously, so the request must leave the main thread; each order
        // starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> values = new HashMap<>(20);
                values.put("sdk", "mycard");
                values.put("app_id", Global.getInstance().getAppId());
                values.put("channel_id", Global.getInstance().getChannel_id());
                values.put("user_id", Global.getInstance().getUser_id());
                values.put("ext", "");
                // Fixed fields for this path: sdk mycard, empty ext and platform H5, alongside the
                // ids from Global.
                values.put("platform", "H5");
                for (String key : TEXT_KEYS) {
                    values.put(key, payJson.optString(key, ""));
                }
                for (String key : INT_KEYS) {
                    values.put(key, payJson.optInt(key, 0));
                }
                // buy_num is sent as 1 when the pay JSON has none, unlike the other numeric
                // fields.
                values.put("buy_num", payJson.optInt("buy_num", 1));
                // The same integer price sent in the order is later passed to mycardPay.
                final int price = payJson.optInt("price", 0);
                // AppUtil.createLinkStringByGet flattens the map into the a=1&b=2 form body that
                // HttpRequest posts.
                HttpRequest.sendPost(TzApi.PAY_INFO, AppUtil.createLinkStringByGet(values), new CallBackUtil() {
                    @Override
                    public void onResponse(String res) {
                        closeDialog();
                        try {
                            // Only the data object of the reply is used; if it is missing,
                            // JSONException is thrown and handled as a failure.
                            JSONObject data = new JSONObject(res).getJSONObject("data");
                            HashMap<String, String> channelMap = new HashMap<>();
                            channelMap.put("auth_code", data.optString("auth_code"));
                            // order_id here comes from the server's reply, not from the payJson
                            // value sent in the request.
                            channelMap.put("order_id", data.optString("order_id"));
                            channelMap.put("notify_url", data.optString("notify_url"));
                            channelMap.put("currency", data.optString("currency"));
                            // optInt gives 0 when is_first_charge is absent.
                            int isFirstCharge = data.optInt("is_first_charge");
                            Log.v(TAG, "mycard 下单成功：" + channelMap.get("order_id"));
                            OtherPayManager.getInstance().mycardPay(PayThreeActivity.this, channelMap, price, isFirstCharge);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors reuse onFailure with code 0, so closeDialog runs a
                            // second time and the exception text is toasted.
                            onFailure(0, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        closeDialog();
                        Log.v(TAG, "mycard 下单失败：" + code + " " + msg);
                        // An empty or null server msg shows nothing, since ToastUtil skips empty
                        // text.
                        ToastUtil.toastLongMessage(getApplicationContext(), msg);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded for every requestCode after super; any filtering is left to OtherPayManager.
        OtherPayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
