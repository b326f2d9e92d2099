/*
 * Shows the same checkout as a dialog over a host Activity for an order JSON string, offering
 * Google payment or another route. onCreate applies a theme, inflates the layout, parses the order
 * and fills the views, then calls setListener, so the views are bound before any listener is
 * attached. The Google route posts the order fields to TzApi.PAY_INFO on a worker thread and
 * passes the returned pay_param to PayManager.googlePay, with mContext cast to Activity. The other
 * route hands the order string to CashierPayManager.otherPay and dismisses the dialog.
 * isQuickClick keeps the time of the last tap in clickTime and drops Google taps that follow
 * within 500 ms.
 */
package com.ralvenor.sdk.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.ralvenor.sdk.base.utils.FileUtil;
import com.ralvenor.sdk.base.utils.LogHelper;
import com.ralvenor.sdk.base.utils.ToastUtil;
import com.ralvenor.sdk.http.HttpRequest;
import com.ralvenor.sdk.http.callback.CallBackUtil;
import com.ralvenor.sdk.module.pay.PayManager;
import com.ralvenor.sdk.ui.core.SDKInfo;
import com.ralvenor.sdk.ui.pay.CashierPayManager;
import com.ralvenor.sdk.ui.view.CustomClickListener;
import com.ralvenor.sdk.ui.view.PayWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog form of PayActivity, using the same "ralvenor_pay" layout and the same request fields.
 * The context must be an Activity, because the Google callback casts mContext to Activity.
 */
public class PayDialog extends Dialog {
    /**
     * Kept apart from getContext, which for a Dialog may return a themed wrapper rather than the
     * Activity. The Activity cast in the Google callback therefore uses this field.
     */
    Context mContext;
    private ImageView closeImg;
    private TextView goodsNameTxt, priceTxt;
    private RelativeLayout googlePayLayout, elsePayLaoyout;
    private CheckBox wxCheck, zfbCheck;
    private PayWebView payWebView;

    JSONObject payJson;
    /**
     * Raw order string from the constructor. It is parsed only in onCreate, so payJson stays null
     * until the dialog is first shown.
     */
    private String payInfo;

    /**
     * Time in ms of the last tap seen by isQuickClick. It starts at 0, so the first tap always
     * passes.
     */
    private long clickTime;

    public PayDialog(Context context, String payInfo) {
        super( context );
        this.mContext = context;
        this.payInfo = payInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // The theme is set on the dialog's context before setContentView, so the layout is
        // inflated with it.
        getContext().setTheme(FileUtil.getResIdFromFileName(mContext,"style","tz_base_progressDialog"));
        setContentView( FileUtil.getResIdFromFileName(mContext, "layout", "ralvenor_pay" ) );

        try {
            // payInfo comes from the constructor. A parse error is printed and leaves an empty
            // order, shown with no goods name and no price.
            payJson = new JSONObject( payInfo );
        } catch (JSONException e) {
            e.printStackTrace();
            payJson = new JSONObject();
        }

        closeImg = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_close" ) );
        goodsNameTxt = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_goods_name_text" ) );
        priceTxt = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_price_txt" ) );
        googlePayLayout = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_google_layout" ) );
        elsePayLaoyout = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_else_layout" ) );
        wxCheck = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_wx_check" ) );
        zfbCheck = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_zfb_check" ) );
        payWebView = findViewById( FileUtil.getResIdFromFileName(mContext, "id", "activity_pay_webview" ) );

        goodsNameTxt.setText( payJson.optString( "goods_name", "" ) );
        // Shows "$" followed by changeF2Y of the raw "price" string, or of "" when the key is
        // absent.
        priceTxt.setText( String.format( "%s%s", "$", AppUtil.changeF2Y( mContext, payJson.optString( "price" ) ) ) );

        // Pay state 4 hides the Google row, so its click handler is never reached.
        if (Global.getInstance().getPayState() == 4)
            googlePayLayout.setVisibility( View.GONE );

        setListener();
    }

    public void setListener() {

        // Dialog.onBackPressed cancels the dialog when it is cancelable.
        closeImg.setOnClickListener( v -> onBackPressed() );

        googlePayLayout.setOnClickListener( new CustomClickListener( 20000L ) {

            @Override
            protected void onSingleClick(View v) {
                // Unlike the activity, no progress dialog is shown. The extra guard here rejects a
                // tap that comes within 500 ms of the previous one.
                if (isQuickClick())
                    return;
                new Thread( () -> {
                    // Same fields and defaults as the activity's request. Absent keys become 0 or
                    // "", buy_num becomes 1, and app_id, channel_id and user_id come from Global.
                    Map<String, Object> values = new HashMap<>( 20 );
                    values.put( "sdk", "google" );
                    values.put( "app_id", Global.getInstance().getAppId() );
                    values.put( "channel_id", Global.getInstance().getChannel_id() );
                    values.put( "user_id", Global.getInstance().getUser_id() );
                    values.put( "ext", "" );
                    values.put( "platform", "H5" );
                    // optInt coerces numeric strings, so "199" and 199 both send 199, while a
                    // non-numeric price sends 0.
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
                    // Kept as a string for the googlePay params, e.g. price 199 becomes "199".
                    String price = String.valueOf( payJson.optInt( "price", 0 ) );
                    SDKInfo.sdkLog( mContext, 912, "" );
                    HttpRequest.sendPost( TzApi.PAY_INFO, AppUtil.createLinkStringByGet( values ), new CallBackUtil() {
                        @Override
                        public void onResponse(String res) {
                            try {
                                // The response must carry data.pay_param. A reply without them
                                // fails like a refused order.
                                JSONObject jsonObject = new JSONObject( res ).getJSONObject( "data" );
                                // A missing data or pay_param object throws JSONException and
                                // lands in the failure path below. Missing fields inside pay_param
                                // become "".
                                JSONObject payParam = jsonObject.getJSONObject( "pay_param" );
                                String notify_url = payParam.optString( "notify_url" );
                                String product_id = payParam.optString( "product_id" );
                                String order_id = payParam.optString( "order_id" );
                                Log.e( "pay", order_id + ";" + product_id + ";" + notify_url );
                                SDKInfo.sdkLog( mContext, 940, "" );
                                // A missing is_first_charge yields 0.
                                int isFirstCharge = jsonObject.optInt( "is_first_charge" );

                                HashMap<String, String> params = new HashMap<>();
                                params.put( "cpOrderID", order_id );
                                params.put( "notify_url", notify_url );
                                params.put( "productId", product_id );
                                params.put( "price", price );
                                // The server's order_id and product_id are passed as cpOrderID and
                                // productId, and price comes from the local order. The last
                                // argument is null here, where PayActivity passes true.
                                PayManager.getInstance().googlePay((Activity) mContext, params, isFirstCharge, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors reuse the failure path with code 0, and the
                                // exception message becomes the toast text.
                                onFailure( 0, e.getMessage() );
                            }

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            SDKInfo.sdkLog( mContext, 941, "" );
                            ToastUtil.toastLongMessage( mContext, msg );
                        }
                    } );
                } ).start();
            }

            @Override
            protected void onFastClick() {

            }
        });

        elsePayLaoyout.setOnClickListener( v -> {
            SDKInfo.sdkLog( mContext, 917, "" );
            // The whole payJson is re-serialised, so an unparseable payInfo is forwarded as "{}".
            // The dialog is dismissed once otherPay returns.
            CashierPayManager.getInstance().otherPay( mContext, payJson.toString() );
            dismiss();
        } );
    }

    /**
     * Returns true when no more than 500 ms have passed since the previous call. It records the
     * current time in both cases, so a steady stream of taps keeps being rejected. Example: after
     * a pass at 1000 ms, a tap at 1300 is rejected (300 ms). A tap at 1700 is also rejected (400
     * ms since 1300), even though 700 ms have passed since the accepted tap.
     */
    final boolean isQuickClick()
    {
        long curTime = System.currentTimeMillis();
        //当前一次点击事件的时间 减去 上一次点击事件的时间 大于 500ms
        if (curTime - clickTime > 500) {
            clickTime = curTime;
            return false;
        }
        LogHelper.w("玩家快速点击了，或者CP调用接口太过频繁");
        clickTime = curTime;
        return true;
    }
}
