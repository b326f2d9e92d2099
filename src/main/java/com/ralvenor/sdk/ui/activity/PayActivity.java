/*
 * Shows a checkout screen for one order, passed as the JSON string extra "payInfo", with its goods
 * name and a dollar price, and offers two routes. initView parses the order and fills the views;
 * setListener then wires the close button and both routes, so it relies on initView having run
 * first. The Google route posts the order fields to TzApi.PAY_INFO on a worker thread and hands
 * the returned pay_param to PayManager.googlePay. The other route forwards the same order string
 * to PayThreeActivity and closes this screen.
 */
package com.ralvenor.sdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenor.sdk.api.TzApi;
import com.ralvenor.sdk.application.Global;
import com.ralvenor.sdk.base.utils.AppUtil;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.module.pay.PayManager;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.PayWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

    private ImageView closeImg;
    private TextView goodsNameTxt, priceTxt;
    private RelativeLayout googlePayLayout, elsePayLaoyout;
    private CheckBox wxCheck, zfbCheck;
    private PayWebView payWebView;

    /**
     * Parsed order, set once in initView and read by both click handlers. After a parse error it
     * is an empty object, so every opt call falls back to its default.
     */
    JSONObject payJson;

    @Override
    public int bindLayout() {

        // Every orientation branch resolves the same "ralvenor_pay" layout, so a different layout
        // for one orientation only needs its own branch changed.
        switch ( this.getResources().getConfiguration().orientation ){
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                return getResId( "layout", "ralvenor_pay" );
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                return getResId( "layout", "ralvenor_pay" );
            default:
                return getResId( "layout", "ralvenor_pay" );
        }
    }

    @Override
    public void initView(View view) {
        try {
            // The "payInfo" extra is expected to be a JSON object string. A parse error is printed
            // and leaves an empty order, shown with no goods name and no price.
            payJson = new JSONObject( getIntent().getStringExtra( "payInfo" ) );
        } catch (JSONException e) {
            e.printStackTrace();
            payJson = new JSONObject();
        }

        closeImg = findViewById( getResId( "id", "activity_pay_close" ) );
        goodsNameTxt = findViewById( getResId( "id", "activity_pay_goods_name_text" ) );
        priceTxt = findViewById( getResId( "id", "activity_pay_price_txt" ) );
        googlePayLayout = findViewById( getResId( "id", "activity_pay_google_layout" ) );
        elsePayLaoyout = findViewById( getResId( "id", "activity_pay_else_layout" ) );
        wxCheck = findViewById( getResId( "id", "activity_pay_wx_check" ) );
        zfbCheck = findViewById( getResId( "id", "activity_pay_zfb_check" ) );
        payWebView = findViewById( getResId( "id", "activity_pay_webview" ) );

        goodsNameTxt.setText( payJson.optString( "goods_name", "" ) );
        // Shows "$" followed by AppUtil.changeF2Y of the raw "price" string. optString yields ""
        // when the key is absent, and that is what changeF2Y receives for an empty order.
        priceTxt.setText( String.format( "%s%s", "$", AppUtil.changeF2Y( getApplicationContext(), payJson.optString( "price" ) ) ) );

        // With pay state 4 the Google row is hidden, so its click handler is never reached.
        if (Global.getInstance().getPayState() == 4)
            googlePayLayout.setVisibility( View.GONE );
    }

    /**
     * Nothing is read from params; the order comes from the intent extra in initView.
     */
    @Override
    public void initParam(Bundle params) {

    }

    @Override
    public void setListener() {

        closeImg.setOnClickListener( v -> onBackPressed() );

        googlePayLayout.setOnClickListener( new CustomClickListener( 20000L ) {

            @Override
            protected void onSingleClick(View v) {
                // showDialog runs on the UI thread before the worker starts. closeDialog, at the
                // end of the worker, runs as soon as sendPost returns.
                showDialog();
                new Thread( () -> {
                    // Absent order keys fall back to 0 or "", except buy_num, which defaults to 1.
                    // app_id, channel_id and user_id come from Global, not from the order.
                    Map<String, Object> values = new HashMap<>( 20 );
                    values.put( "sdk", "google" );
                    values.put( "app_id", Global.getInstance().getAppId() );
                    values.put( "channel_id", Global.getInstance().getChannel_id() );
                    values.put( "user_id", Global.getInstance().getUser_id() );
                    values.put( "ext", "" );
                    values.put( "platform", "H5" );
                    // optInt also coerces numeric strings, so {"price":"199"} and {"price":199}
                    // both send 199, while a non-numeric price sends 0.
                    values.put( "price", payJson.optInt( "price", 0 ) );
                    values.put( "order_id", payJson.optString( "order_id", "" ) );
                    values.put( "goods_name", payJson.optString( "goods_name", "" ) );
                    values.put( "goods_desc", payJson.optString( "goods_desc", "" ) );
                    values.put( "goods_id", payJson.optInt( "goods_id", 0 ) );
                    values.put( "server_id", payJson.optInt( "server_id", 0 ) );
                    values.put( "server_name", payJson.optString( "server_name", "" ) );
                    values.put( "buy_num", payJson.optInt( "buy_num", 1 ) );
                    values.put( "role_id", payJson.optString( "role_id", "" ) );
                    values.put( "role_name", payJson.optString( "role_name", "" ) );
                    values.put( "notify_url", payJson.optString( "notify_url", "" ) );
                    values.put( "extra", payJson.optString( "extra", "" ) );
                    values.put( "sign", payJson.optString( "sign", "" ) );
                    values.put( "fv", payJson.optInt( "fv", 0 ) );
                    values.put( "onlineSecond", payJson.optInt( "onlineSecond", 0 ) );
                    values.put( "level", payJson.optInt( "level", 0 ) );
                    Log.v( "testSSssss", values.toString() );
                    // Captured before the request so the callback hands googlePay the same integer
                    // as a string, e.g. 199 becomes "199".
                    String price = String.valueOf( payJson.optInt( "price", 0 ) );
                    SDKInfo.sdkLog( PayActivity.this, 912, "" );
                    // The map is flattened by AppUtil.createLinkStringByGet and sent as the POST
                    // payload.
                    HttpRequest.sendPost( TzApi.PAY_INFO, AppUtil.createLinkStringByGet( values ), new CallBackUtil() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                // The response must carry data.pay_param. A reply without them
                                // fails like a refused order.
                                JSONObject jsonObject = new JSONObject( res ).getJSONObject( "data" );
                                JSONObject payParam = jsonObject.getJSONObject( "pay_param" );
                                String notify_url = payParam.optString( "notify_url" );
                                String product_id = payParam.optString( "product_id" );
                                String order_id = payParam.optString( "order_id" );
                                Log.e( "pay", order_id + ";" + product_id + ";" + notify_url );
                                SDKInfo.sdkLog( PayActivity.this, 940, "" );
                                // A missing is_first_charge yields 0.
                                int isFirstCharge = jsonObject.optInt( "is_first_charge" );

                                // order_id and product_id come from the reply under the new keys
                                // cpOrderID and productId, while price comes from the local order,
                                // not from the reply.
                                HashMap<String, String> params = new HashMap<>();
                                params.put( "cpOrderID", order_id );
                                params.put( "notify_url", notify_url );
                                params.put( "productId", product_id );
                                params.put( "price", price );
                                PayManager.getInstance().googlePay(PayActivity.this, params, isFirstCharge, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors reuse the failure path with code 0, and the
                                // exception message becomes the toast text.
                                onFailure( 0, e.getMessage() );
                            }

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            SDKInfo.sdkLog( PayActivity.this, 941, "" );
                            ToastUtil.toastLongMessage( getApplicationContext(), msg );
                        }
                    } );
                    closeDialog();
                } ).start();
            }

            @Override
            protected void onFastClick() {

            }
        });

        elsePayLaoyout.setOnClickListener( v -> {
            // The whole payJson is re-serialised, so an unparseable order is forwarded as "{}".
            // finish removes this screen, so going back from PayThreeActivity skips it.
            SDKInfo.sdkLog( this, 917, "" );
            Intent intent = new Intent(PayActivity.this, PayThreeActivity.class);
            intent.putExtra("payInfo", payJson.toString());
            startActivity(intent);
            finish();
        } );
    }

    @Override
    public void doBusiness(Context mContext) {

    }
}
